/*
 * Turns per-table MySQL-to-Neo4j mapping results into streaming job configuration files by filling
 * a text template read from the context's template path. template picks one of two layouts: a
 * single combined file for every table (genAllTable) or one file per table (genOneTable). It then
 * returns the output directory, not a file path. Both generators fill the same kind of placeholder
 * map: source connection settings, Neo4j target settings, and a queryConfigListConf block rendered
 * by hand as one brace-delimited entry per result. The map goes to TemplateHelper and the result
 * is written to disk. Parameter position values are written unquoted, exactly as their toString
 * form.
 */
package com.github.houbb.mysql.to.neo4j.support.template;

import com.github.houbb.heaven.util.io.FileUtil;
import com.github.houbb.heaven.util.lang.StringUtil;
import com.github.houbb.heaven.util.util.DateUtil;
import com.github.houbb.mysql.to.neo4j.api.IMysqlToNeo4jTemplate;
import com.github.houbb.mysql.to.neo4j.api.MysqlToNeo4jContext;
import com.github.houbb.mysql.to.neo4j.api.MysqlToNeo4jResult;
import com.github.houbb.mysql.to.neo4j.util.inner.InnerFileUtil;
import com.github.houbb.mysql.to.neo4j.util.inner.InnerTableUtil;
import com.github.houbb.template.util.TemplateHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * MySQL cdc 转换为 neo4j 对应的结构
 *
 */
public class MysqlCdcDefaultToNeo4jDefineConf implements IMysqlToNeo4jTemplate {

    /**
     * The all-in-one flag decides the layout. When it is set, one file covers every map entry;
     * otherwise each entry is written on its own and the template is read once per table.
     */
    @Override
    public String template(MysqlToNeo4jContext context, Map<String, List<MysqlToNeo4jResult>> map) {
        if(context.isAllInOneEnable()) {
            this.genAllTable(context, map);
        } else {
            for (Map.Entry<String, List<MysqlToNeo4jResult>> entry : map.entrySet()) {
                this.genOneTable(context, entry);
            }
        }
        return context.getMysqlToNeo4jTemplateDir();
    }

    /**
     * 一次过生成
     * @param context 上下文
     * @param dataMap 所有数据
     */
    protected void genAllTable(MysqlToNeo4jContext context,
                               Map<String, List<MysqlToNeo4jResult>> dataMap) {
        // The directory is joined to the file name by plain string concatenation, so it must
        // already end with a path separator for the file to land inside it.
        String dir = context.getMysqlToNeo4jTemplateDir();
        String templateContent = InnerFileUtil.getFileContent(context.getConfigTemplatePath());

        // 对应的模板
        List<String> tableNameList = dataMap.keySet().stream().map(new Function<String, String>() {
            @Override
            public String apply(String tableName) {
                // Each key is wrapped in double quotes, so keys user and role join to "user",
                // "role" in the map's iteration order.
                return "\"" + tableName + "\"";
            }
        }).collect(Collectors.toList());
        String tableNameListText = StringUtil.join(tableNameList, ", "); // 表名称
        Map<String, Object> templateData = new HashMap<>();
        // The combined file uses fixed job and result table names, and the same result table name
        // is put under both source.resultTableName and target.resultTableName.
        templateData.put("env.job.name", "allInOne-CDC-DEFAULT-STREAMING");

        String resultTableName = "allInOne-CDC-DEFAULT-result";
        templateData.put("source.resultTableName", resultTableName);
        templateData.put("source.databaseNamePrefix", context.getDatabaseNamePrefix());
        templateData.put("source.url", context.getUrl());
        templateData.put("source.driverName", context.getDriverName());
        templateData.put("source.username", context.getUsername());
        templateData.put("source.password", context.getPassword());
        templateData.put("source.tableNameList", tableNameListText);

        templateData.put("target.resultTableName", resultTableName);
        templateData.put("targetDatabase", context.getTargetDatabase());
        templateData.put("targetPassword", context.getTargetPassword());
        templateData.put("targetUri", context.getTargetUri());
        templateData.put("targetUsername", context.getTargetUsername());

        // 最终配置
        StringBuilder confBuilder = new StringBuilder();
        // CRLF endings are used for every line of the hand-built block.
        final String newLine = "\r\n";
        for(Map.Entry<String, List<MysqlToNeo4jResult>> entry : dataMap.entrySet()) {
            List<MysqlToNeo4jResult> confList = entry.getValue();
            for(MysqlToNeo4jResult result : confList) {
                // Each result becomes one block with tableName, rowKind and query written as
                // quoted strings, indented with fixed spaces.
                confBuilder.append("                {").append(newLine);
                confBuilder.append(String.format("                    tableName = \"%s\"", result.getTableName())).append(newLine);
                confBuilder.append(String.format("                    rowKind = \"%s\"", result.getRowKind())).append(newLine);
                confBuilder.append(String.format("                    query = \"%s\"", result.getQuery())).append(newLine);

                // 增加这2个配置
                String queryType = result.getQueryType();
                // queryType and queryTypeExtra lines are emitted only when non-empty, so results
                // without them get blocks with just the other keys.
                if(StringUtil.isNotEmpty(queryType)) {
                    confBuilder.append(String.format("                    queryType = \"%s\"", queryType)).append(newLine);
                }
                String queryTypeExtra = result.getQueryTypeExtra();
                if(StringUtil.isNotEmpty(queryTypeExtra)) {
                    confBuilder.append(String.format("                    queryTypeExtra = \"%s\"", queryTypeExtra)).append(newLine);
                }
                confBuilder.append("                    queryParamPosition = {").append(newLine);
                for(Map.Entry<String, Object> fieldConf : result.getQueryParamPosition().entrySet()) {
                    // Values are not quoted here: key id with value 0 renders as id = 0, so a
                    // string value is written bare.
                    String fieldValue = String.format("                        %s = %s", fieldConf.getKey(), fieldConf.getValue());
                    confBuilder.append(fieldValue).append(newLine);
                }
                confBuilder.append("                    }").append(newLine);
                // Every block ends with a comma, including the last one; the step after the loops
                // strips that final comma.
                confBuilder.append("                },").append(newLine);
            }
        }
        //去掉最后一个逗号
        if(confBuilder.length() > 0) {
            // The last comma in the buffer is the one after the final block, so deleting from it
            // to the end removes that comma and its CRLF. The length check avoids calling delete
            // with index -1 when nothing was rendered, which would throw.
            confBuilder.delete(confBuilder.lastIndexOf(","), confBuilder.length());
        }

        templateData.put("queryConfigListConf", confBuilder.toString());

        String content = TemplateHelper.process(templateContent, templateData);
        // The combined file name carries DateUtil's current-time string, so its name depends on
        // when it is generated rather than being fixed.
        final String filePath = dir + "allInOne-CDC-DEFAULT-STREAMING-" + DateUtil.getCurrentTime17() + ".conf";
        FileUtil.write(filePath, content);
    }

    /**
     * 单表生成
     * @param context 上下文
     * @param mapEntry 所有数据
     */
    protected void genOneTable(MysqlToNeo4jContext context,
                               Map.Entry<String, List<MysqlToNeo4jResult>> mapEntry) {
        String dir = context.getMysqlToNeo4jTemplateDir();
        // The template file is read again for every table, because template calls this method once
        // per map entry.
        String templateContent = InnerFileUtil.getFileContent(context.getConfigTemplatePath());

        // 对应的模板
        String tableName = mapEntry.getKey();
        Map<String, Object> templateData = new HashMap<>();
        // The job name and the result table name both come from InnerTableUtil's sink name for
        // this table; the job name also gets -STREAMING appended.
        templateData.put("env.job.name", InnerTableUtil.getSinkTableName(context, tableName)+"-STREAMING");

        templateData.put("source.resultTableName", InnerTableUtil.getSinkTableName(context, tableName));
        templateData.put("source.databaseNamePrefix", context.getDatabaseNamePrefix());
        templateData.put("source.url", context.getUrl());
        templateData.put("source.driverName", context.getDriverName());
        templateData.put("source.username", context.getUsername());
        templateData.put("source.password", context.getPassword());
        // Only this entry's key goes into the table list, quoted the same way as in the combined
        // file.
        templateData.put("source.tableNameList", "\""+tableName+"\"");

        // Unlike genAllTable, this method does not put target.resultTableName into the map.
        templateData.put("targetDatabase", context.getTargetDatabase());
        templateData.put("targetPassword", context.getTargetPassword());
        templateData.put("targetUri", context.getTargetUri());
        templateData.put("targetUsername", context.getTargetUsername());

        // 最终配置
        StringBuilder confBuilder = new StringBuilder();
        final String newLine = "\r\n";

        List<MysqlToNeo4jResult> confList = mapEntry.getValue();
        // Block rendering and trailing-comma removal follow genAllTable but cover only this
        // table's results.
        for(MysqlToNeo4jResult result : confList) {
            confBuilder.append("                {").append(newLine);
            confBuilder.append(String.format("                    tableName = \"%s\"", result.getTableName())).append(newLine);
            confBuilder.append(String.format("                    rowKind = \"%s\"", result.getRowKind())).append(newLine);
            confBuilder.append(String.format("                    query = \"%s\"", result.getQuery())).append(newLine);

            // 增加这2个配置
            String queryType = result.getQueryType();
            if(StringUtil.isNotEmpty(queryType)) {
                confBuilder.append(String.format("                    queryType = \"%s\"", queryType)).append(newLine);
            }
            String queryTypeExtra = result.getQueryTypeExtra();
            if(StringUtil.isNotEmpty(queryTypeExtra)) {
                confBuilder.append(String.format("                    queryTypeExtra = \"%s\"", queryTypeExtra)).append(newLine);
            }

            confBuilder.append("                    queryParamPosition = {").append(newLine);
            for(Map.Entry<String, Object> fieldConf : result.getQueryParamPosition().entrySet()) {
                String fieldValue = String.format("                        %s = %s", fieldConf.getKey(), fieldConf.getValue());
                confBuilder.append(fieldValue).append(newLine);
            }
            confBuilder.append("                    }").append(newLine);
            confBuilder.append("                },").append(newLine);
        }

        //去掉最后一个逗号
        if(confBuilder.length() > 0) {
            confBuilder.delete(confBuilder.lastIndexOf(","), confBuilder.length());
        }
        templateData.put("queryConfigListConf", confBuilder.toString());

        // 模板填充
        String content = TemplateHelper.process(templateContent, templateData);
        // The file name is derived from the table name through InnerFileUtil.getStreamingFile plus
        // .conf. Unlike the combined file, it has no time component.
        final String filePath = dir + InnerFileUtil.getStreamingFile(tableName) + ".conf";
        FileUtil.write(filePath, content);
    }

}
