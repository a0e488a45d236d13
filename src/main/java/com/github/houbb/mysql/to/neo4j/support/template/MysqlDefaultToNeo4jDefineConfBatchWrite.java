/*
 * Generates one batch-job configuration file per table from a shared template. The template method
 * walks the table keys of dataMap, asks getOneTableContent for the filled text, and writes it
 * under the context's template directory. getOneTableContent reloads the template resource for
 * every table and fills it with connection settings from the context, plus the query, table name
 * and parameter positions of that table's first result. The directory is created before any write,
 * and the same directory is returned as the result.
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

public class MysqlDefaultToNeo4jDefineConfBatchWrite implements IMysqlToNeo4jTemplate {

    @Override
    public String template(MysqlToNeo4jContext context,
                           Map<String, List<MysqlToNeo4jResult>> dataMap) {
        // The file path is built by plain string concatenation, so this directory must end with a
        // separator for the files to be placed inside it.
        String dir = context.getMysqlToNeo4jTemplateDir();

        // 创建目录
        FileUtil.createDir(dir);

        // Each key yields one file, and a key with dots is renamed, so db.user is written as
        // db_user_batch.conf.
        for(Map.Entry<String, List<MysqlToNeo4jResult>> entry : dataMap.entrySet()) {
            String tableName = entry.getKey();

            // 获取每一个表对应的结果
            String oneTableContent = getOneTableContent(context, dataMap, tableName);

            // 写入到对应的目录
            String filePath = dir + InnerFileUtil.getBatchFile(tableName) + ".conf";

            FileUtil.write(filePath, oneTableContent);
        }

        return dir;
    }

    private String getOneTableContent(MysqlToNeo4jContext context,
                                      Map<String, List<MysqlToNeo4jResult>> dataMap,
                                      String tableName) {
        List<MysqlToNeo4jResult> resultList = dataMap.get(tableName);
        // Only the first result of each table feeds the template, and an empty list throws
        // IndexOutOfBoundsException here.
        MysqlToNeo4jResult insertResult = resultList.get(0);

        // 获取模板信息
        // job name 取值：environment 参数：env.job.name
        String templateContent = InnerFileUtil.getFileContent(context.getConfigTemplatePath());
        Map<String, Object> templateData = new HashMap<>();
        // Dots become dashes and a suffix is added, so table db.user gets the job name
        // db-user-BATCH.
        templateData.put("env.job.name", insertResult.getTableName().replace('.', '-')+"-BATCH");

        // source 源头
        templateData.put("source.databaseNamePrefix", context.getDatabaseNamePrefix());
        templateData.put("source.url", context.getUrl());
        templateData.put("source.driverName", context.getDriverName());
        templateData.put("source.username", context.getUsername());
        templateData.put("source.password", context.getPassword());

        templateData.put("source.querySql", insertResult.getSourceQuerySql());

        templateData.put("source.resultTableName", insertResult.getTableName());

        // 目标属性配置
        templateData.put("targetDatabase", context.getTargetDatabase());
        templateData.put("targetPassword", context.getTargetPassword());
        templateData.put("targetUri", context.getTargetUri());
        templateData.put("targetUsername", context.getTargetUsername());
        templateData.put("sink.sourceTableName", insertResult.getTableName());
        templateData.put("sink.query", insertResult.getQuery());

        // 这里取 maxBatch
        templateData.put("sink.maxBatchSize", context.getMaxBatchSize());

        final String newLine = "\r\n";
        StringBuilder sinkQueryPosBuilder = new StringBuilder();
        // 每个参数位置一行：key = value
        for(Map.Entry<String, Object> fieldConf : insertResult.getQueryParamPosition().entrySet()) {
            // Each entry becomes an indented line, so key name with value 1 gives name = 1 after
            // 24 spaces, and every line ends with CRLF.
            String fieldValue = String.format("                        %s = %s", fieldConf.getKey(), fieldConf.getValue());
            sinkQueryPosBuilder.append(fieldValue).append(newLine);
        }
        templateData.put("sink.queryParamPosition", sinkQueryPosBuilder.toString());

        return TemplateHelper.process(templateContent, templateData);
    }

}
