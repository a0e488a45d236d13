/*
 * Writes one combined CDC configuration for every table in the map into a file named
 * cdc_all_in_one.conf in the output directory, and returns that file's path. It reads the
 * template, fills source and Neo4j target settings, the quoted table list and a hand-rendered
 * queryConfigListConf block, then processes them with TemplateHelper. It sets no job name and no
 * result table names, never writes queryType lines, and quotes parameter position values.
 */
package com.github.houbb.mysql.to.neo4j.support.template;

import com.github.houbb.heaven.util.io.FileUtil;
import com.github.houbb.heaven.util.lang.StringUtil;
import com.github.houbb.mysql.to.neo4j.api.IMysqlToNeo4jTemplate;
import com.github.houbb.mysql.to.neo4j.api.MysqlToNeo4jContext;
import com.github.houbb.mysql.to.neo4j.api.MysqlToNeo4jResult;
import com.github.houbb.mysql.to.neo4j.util.inner.InnerFileUtil;
import com.github.houbb.template.util.TemplateHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Writes every table into one file regardless of the context's all-in-one flag.
 */
@Deprecated
public class MysqlCdcJsonToNeo4jDefineConfAllInOne implements IMysqlToNeo4jTemplate {

    @Override
    public String template(MysqlToNeo4jContext context, Map<String, List<MysqlToNeo4jResult>> map) {
        String dir = context.getMysqlToNeo4jTemplateDir();
        // The template is read once, since a single file is produced per call.
        String templateContent = InnerFileUtil.getFileContent(context.getConfigTemplatePath());

        Map<String, Object> templateData = new HashMap<>();
        templateData.put("source.databaseNamePrefix", context.getDatabaseNamePrefix());
        templateData.put("source.url", context.getUrl());
        templateData.put("source.driverName", context.getDriverName());
        templateData.put("source.username", context.getUsername());
        templateData.put("source.password", context.getPassword());

        List<String> tableNameList = map.keySet()
                .stream().map(new Function<String, String>() {
                    @Override
                    public String apply(String s) {
                        return "\""+s+"\"";
                    }
                }).collect(Collectors.toList());
        // Keys are quoted and joined with a bare comma, so user and role give "user","role"
        // without the space the other generators add.
        templateData.put("source.tableNameList", StringUtil.join(tableNameList, ","));

        templateData.put("targetDatabase", context.getTargetDatabase());
        templateData.put("targetPassword", context.getTargetPassword());
        templateData.put("targetUri", context.getTargetUri());
        templateData.put("targetUsername", context.getTargetUsername());

        // 做一次汇总处理
        StringBuilder confBuilder = new StringBuilder();
        final String newLine = "\r\n";
        for(Map.Entry<String, List<MysqlToNeo4jResult>> entry : map.entrySet()) {
            List<MysqlToNeo4jResult> confList = entry.getValue();
            // Each result becomes a block with only tableName, rowKind, query and quoted parameter
            // positions; queryType and queryTypeExtra are never written here.
            for(MysqlToNeo4jResult result : confList) {
                confBuilder.append("                {").append(newLine);
                confBuilder.append(String.format("                    tableName = \"%s\"", result.getTableName())).append(newLine);
                confBuilder.append(String.format("                    rowKind = \"%s\"", result.getRowKind())).append(newLine);
                confBuilder.append(String.format("                    query = \"%s\"", result.getQuery())).append(newLine);
                confBuilder.append("                    queryParamPosition = {").append(newLine);
                for(Map.Entry<String, Object> fieldConf : result.getQueryParamPosition().entrySet()) {
                    String fieldValue = String.format("                        %s = \"%s\"", fieldConf.getKey(), fieldConf.getValue());
                    confBuilder.append(fieldValue).append(newLine);
                }
                confBuilder.append("                    }").append(newLine);
                confBuilder.append("                },").append(newLine);
            }
        }

        // 去掉最后一个逗号
        if(confBuilder.length() > 0) {
            // The last comma belongs to the final block, so deleting from it to the end strips
            // that comma and its CRLF. The guard prevents delete(-1, …) when no results were
            // rendered.
            confBuilder.delete(confBuilder.lastIndexOf(","), confBuilder.length());
        }
        templateData.put("queryConfigListConf", confBuilder.toString());

        String content = TemplateHelper.process(templateContent, templateData);
        // The file name is fixed, so every call writes to the same path in the directory.
        final String filePath = dir + "cdc_all_in_one.conf";
        FileUtil.write(filePath, content);
        // Returns the written file's path, whereas the other generators return the directory.
        return filePath;
    }

}
