/*
 * Generates one entity class per table from a code template read once. The table name becomes an
 * upper camel class name, each column a private field with a Java type chosen from its SQL type,
 * and the primary key column gets @Id. The template is filled with the package, the sink label,
 * the class name and the joined fields, and the result is written as <className>.java under the
 * target code dir.
 */
package com.github.houbb.mysql.to.neo4j.support.codegen;

import com.github.houbb.heaven.util.io.FileUtil;
import com.github.houbb.heaven.util.lang.StringUtil;
import com.github.houbb.jdbc.metadata.dto.TableField;
import com.github.houbb.jdbc.metadata.dto.TableInfo;
import com.github.houbb.mysql.to.neo4j.api.IMysqlToNeo4jCodeGen;
import com.github.houbb.mysql.to.neo4j.api.MysqlToNeo4jContextCodeGen;
import com.github.houbb.mysql.to.neo4j.util.inner.InnerFieldUtil;
import com.github.houbb.mysql.to.neo4j.util.inner.InnerFileUtil;
import com.github.houbb.mysql.to.neo4j.util.inner.InnerTableUtil;
import com.github.houbb.template.util.TemplateHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes one Neo4j entity class per table, <targetCodeDir><ClassName>.java. Each column becomes a
 * field of the same name, so it maps the node property that the sync writes.
 */
public class MysqlToNeo4jCodeGenNeo4jEntity implements IMysqlToNeo4jCodeGen {

    @Override
    public void codeGen(MysqlToNeo4jContextCodeGen context) {
        List<TableInfo> tableInfoList = InnerTableUtil.getTableMetaList(context);
        String templateContent = InnerFileUtil.getFileContent(context.getCodeTemplatePath());

        for(TableInfo tableInfo : tableInfoList) {
            String className = buildClassName(tableInfo.getName());
            // When no column matches this name, as for visit_log, no field gets @Id.
            String pkName = InnerFieldUtil.getPkFieldName(tableInfo);

            // One field per column, with a blank line between two fields
            List<String> fieldList = new ArrayList<>();
            for(TableField tableField : tableInfo.getFields()) {
                // The column name is kept exactly, e.g. user_id, so the field matches the node
                // property the sync writes.
                String field = String.format("    private %s %s;", getJavaType(tableField.getDataType()),
                        tableField.getName());
                if(tableField.getName().equals(pkName)) {
                    field = "    @Id\n" + field;
                }
                fieldList.add(field);
            }

            Map<String, Object> templateData = new HashMap<>();
            templateData.put("package", context.getTargetCodePackage());
            templateData.put("label", InnerTableUtil.getSinkTableName(context, tableInfo));
            templateData.put("className", className);
            // Joining with two newlines leaves a blank line between fields; for orders the
            // @Id-marked Long id comes first, then user_id, amount and created_at.
            templateData.put("fields", StringUtil.join(fieldList, "\n\n"));

            String content = TemplateHelper.process(templateContent, templateData);
            // As in the config templates, the dir must end with a path separator.
            FileUtil.write(context.getTargetCodeDir() + className + ".java", content);
        }
    }

    /**
     * Upper camel case, e.g. user_order gives UserOrder.
     */
    private String buildClassName(String tableName) {
        StringBuilder builder = new StringBuilder();
        // Parts come from splitting on underscores; empty parts from leading or doubled
        // underscores are skipped and the rest of each part keeps its case, so visit_log gives
        // VisitLog and __a_b gives AB.
        for(String part : tableName.split("_")) {
            if(!part.isEmpty()) {
                builder.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
        }
        return builder.toString();
    }

    /**
     * Java type of a column's SQL type; types not listed give String.
     */
    private String getJavaType(String dataType) {
        // Lower-casing lets INT and int match; e.g. bigint gives Long, decimal BigDecimal,
        // datetime Date, and varchar falls to String.
        switch (dataType.toLowerCase()) {
            case "tinyint":
            case "smallint":
            case "mediumint":
            case "int":
            case "integer":
                return "Integer";
            case "bigint":
                return "Long";
            case "decimal":
            case "numeric":
                return "BigDecimal";
            case "float":
            case "double":
            case "real":
                return "Double";
            case "date":
            case "time":
            case "datetime":
            case "timestamp":
            case "year":
                return "Date";
            default:
                return "String";
        }
    }

}
