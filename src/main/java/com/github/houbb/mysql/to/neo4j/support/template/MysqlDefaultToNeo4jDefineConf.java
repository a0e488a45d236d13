/*
 * Produces one batch job configuration file per table by filling a template with the source query,
 * the Neo4j target settings and the sink query of that table's first mapping result. template
 * creates the output directory, then for each map entry renders content through
 * getOneTableContent. It writes that content under a name built by InnerFileUtil.getBatchFile, and
 * finally returns the directory.
 */
package com.github.houbb.mysql.to.neo4j.support.template;

import com.github.houbb.heaven.util.io.FileUtil;
import com.github.houbb.mysql.to.neo4j.api.IMysqlToNeo4jTemplate;
import com.github.houbb.mysql.to.neo4j.api.MysqlToNeo4jContext;
import com.github.houbb.mysql.to.neo4j.api.MysqlToNeo4jResult;
import com.github.houbb.mysql.to.neo4j.util.inner.InnerFileUtil;
import com.github.houbb.template.util.TemplateHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MysqlDefaultToNeo4jDefineConf implements IMysqlToNeo4jTemplate {

    @Override
    public String template(MysqlToNeo4jContext context, Map<String, List<MysqlToNeo4jResult>> dataMap) {
        String dir = context.getMysqlToNeo4jTemplateDir();
        // The directory is created before any per-table write. Its path is concatenated directly
        // with each file name, so it must end with a separator.
        FileUtil.createDir(dir);

        for(Map.Entry<String, List<MysqlToNeo4jResult>> entry : dataMap.entrySet()) {
            String tableName = entry.getKey();
            // The whole map and the key are passed, and the result list is looked up again inside
            // getOneTableContent.
            String oneTableContent = this.getOneTableContent(context, dataMap, tableName);
            final String filePath = dir + InnerFileUtil.getBatchFile(tableName) + ".conf";
            FileUtil.write(filePath, oneTableContent);
        }
        return dir;
    }

    /**
     * 获取单表对应的内容
     * @param context 上下文
     * @param dataMap 所有数据
     * @param tableName 表名称
     * @return 结果
     */
    private String getOneTableContent(MysqlToNeo4jContext context, Map<String, List<MysqlToNeo4jResult>> dataMap,
                                      String tableName) {
        List<MysqlToNeo4jResult> resultList = dataMap.get(tableName);
        // Only the first result of each list is used, so every list must be non-empty or get(0)
        // throws; any further results for the table are ignored.
        MysqlToNeo4jResult insertResult = resultList.get(0);

        String templateContent = InnerFileUtil.getFileContent(context.getConfigTemplatePath());
        Map<String, Object> templateData = new HashMap<>();
        // Dots become dashes in the job name: db.user gives db-user-BATCH.
        templateData.put("env.job.name", insertResult.getTableName().replace('.', '-')+"-BATCH");
        templateData.put("source.databaseNamePrefix", context.getDatabaseNamePrefix());
        templateData.put("source.url", context.getUrl());
        templateData.put("source.driverName", context.getDriverName());
        templateData.put("source.username", context.getUsername());
        templateData.put("source.password", context.getPassword());

        templateData.put("source.querySql", insertResult.getSourceQuerySql());

        // 保留插入的表名称（简单实现）
        templateData.put("source.resultTableName", insertResult.getTableName());

        templateData.put("targetDatabase", context.getTargetDatabase());
        templateData.put("targetPassword", context.getTargetPassword());
        templateData.put("targetUri", context.getTargetUri());
        templateData.put("targetUsername", context.getTargetUsername());

        // Set to the same table name as source.resultTableName.
        templateData.put("sink.sourceTableName", insertResult.getTableName());

        templateData.put("sink.query", insertResult.getQuery());

        final String newLine = "\r\n";
        StringBuilder sinkQueryPosBuilder = new StringBuilder();
        for(Map.Entry<String, Object> fieldConf : insertResult.getQueryParamPosition().entrySet()) {
            // Parameter positions are rendered as unquoted key = value lines with fixed
            // indentation and CRLF endings, without surrounding braces, so only the inner lines
            // reach the template.
            String fieldValue = String.format("                        %s = %s", fieldConf.getKey(), fieldConf.getValue());
            sinkQueryPosBuilder.append(fieldValue).append(newLine);
        }
        templateData.put("sink.queryParamPosition", sinkQueryPosBuilder.toString());

        // 模板定义
        return TemplateHelper.process(templateContent, templateData);
    }

}
