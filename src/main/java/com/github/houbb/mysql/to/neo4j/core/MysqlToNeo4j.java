/*
 * Reads table metadata over JDBC using the connection settings in the context, then turns each
 * table into one Cypher statement that creates a node per row of a `$batch` parameter.
 * `getTableMetaList` supplies the tables, `buildMysqlToNeo4jResult` wraps the statement and
 * `buildBatchCreateCypher` assembles it field by field. `getFieldFormat` decides the separators
 * between fields. The returned map is keyed by table name, and each key holds a one-element list.
 */
package com.github.houbb.mysql.to.neo4j.core;

import com.github.houbb.heaven.util.util.CollectionUtil;
import com.github.houbb.jdbc.metadata.bs.JdbcMetadataBs;
import com.github.houbb.jdbc.metadata.dto.TableField;
import com.github.houbb.jdbc.metadata.dto.TableInfo;
import com.github.houbb.mysql.to.neo4j.api.IMysqlToNeo4j;
import com.github.houbb.mysql.to.neo4j.api.MysqlToNeo4jContext;
import com.github.houbb.mysql.to.neo4j.api.MysqlToNeo4jResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * mysql 转 neo4j
 *
 * 注意：单线程
 * @deprecated 已废弃
 */
@Deprecated
public class MysqlToNeo4j implements IMysqlToNeo4j {

    @Override
    public Map<String, List<MysqlToNeo4jResult>> gen(MysqlToNeo4jContext context) {
        // The map is returned empty rather than null when no table metadata is found.
        final Map<String, List<MysqlToNeo4jResult>> resultMap = new HashMap<>();

        // 元数据获取
        List<TableInfo> tableInfoList = getTableMetaList(context);
        if(CollectionUtil.isEmpty(tableInfoList)) {
            return resultMap;
        }

        // 结果转换
        for(TableInfo tableInfo : tableInfoList) {
            // 生成模板
            MysqlToNeo4jResult result = buildMysqlToNeo4jResult(context, tableInfo);
            // 添加到管理
            List<MysqlToNeo4jResult> resultList = Arrays.asList(result);
            // The key is the unprefixed table name, and `Arrays.asList` yields a fixed-size list,
            // so callers cannot add to it.
            resultMap.put(tableInfo.getName(), resultList);
        }

        return resultMap;
    }

    /**
     * 构建结果
     * @param context 上下文
     * @param tableInfo 表信息
     * @return 结果
     */
    protected MysqlToNeo4jResult buildMysqlToNeo4jResult(MysqlToNeo4jContext context,
                                                       TableInfo tableInfo) {
        MysqlToNeo4jResult result = new MysqlToNeo4jResult();
        // The Cypher text is the only value set on the result.
        String batchCreateCypher = buildBatchCreateCypher(context, tableInfo);
        result.setQuery(batchCreateCypher);

        // 调试输出
        System.out.println(tableInfo);

        return result;
    }

    /**
     * 构建 cypher
     * @param context 上下文
     * @param tableInfo 表信息
     * @return 结果
     */
    protected String buildBatchCreateCypher(MysqlToNeo4jContext context,
                                         TableInfo tableInfo) {
        // The first `%s` takes the node label and the second takes the comma-joined property
        // assignments.
        String cypherFormat = "unwind $batch as row create(p:%s) set %s";

        // 表名称信息
        String tableName = context.getTableNamePrefix() + tableInfo.getName();
        StringBuilder fieldListBuilder = new StringBuilder();

        List<TableField> tableFieldList = tableInfo.getFields();
        int fieldListSize = tableFieldList.size();
        for(int i = 0; i < fieldListSize; i++) {
            // 获取模板
            TableField tableField = tableFieldList.get(i);
            // Only the last field's format lacks the trailing ", ", so the joined assignments end
            // cleanly.
            String fieldFormat = getFieldFormat(i, fieldListSize);

            // 格式化
            // p.deviceId = row.deviceId,
            String fieldName = tableField.getName();
            fieldListBuilder.append(String.format(fieldFormat, fieldName, fieldName));
        }

        // For prefix "t_", table "user" and fields id and name, this yields "unwind $batch as row
        // create(p:t_user) set p.id = row.id, p.name = row.name".
        return String.format(cypherFormat, tableName, fieldListBuilder.toString());
    }

    /**
     * 获取字段名格式
     * @param i 索引
     * @param listSize 大小
     * @return 结果
     */
    private String getFieldFormat(int i, int listSize) {
        // For 3 fields, indexes 0 and 1 get a trailing separator and only index 2 does not.
        if(i == listSize-1) {
            return "p.%s = row.%s";
        }
        return "p.%s = row.%s, ";
    }

    /**
     * 获取表元数据信息
     * @param context 上下文
     * @return 结果
     */
    protected List<TableInfo> getTableMetaList(MysqlToNeo4jContext context) {
        // 表获取
        JdbcMetadataBs bs = JdbcMetadataBs.newInstance()
                .url(context.getUrl())
                .username(context.getUsername())
                .driverName(context.getDriverName())
                .password(context.getPassword());

        List<String> tableList = context.getTableList();
        // When the table list is null or empty, no include filter is set on the metadata builder.
        if(CollectionUtil.isNotEmpty(tableList)) {
            bs.includes(tableList);
        }

        return bs.getTableInfoList();
    }

}
