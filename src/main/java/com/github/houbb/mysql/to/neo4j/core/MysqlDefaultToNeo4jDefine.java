/*
 * Builds, per table, one INSERT entry for copying a MySQL table into Neo4j in bulk: a SELECT over
 * every column, a CREATE Cypher with one parameter per column, and a map from each parameter to
 * that column's position in the SELECT. The SELECT and the map walk getFields in the same order,
 * so map value "i" names the i-th selected column. There are no update, delete or relation entries
 * and no timestamp.
 */
package com.github.houbb.mysql.to.neo4j.core;

import com.github.houbb.heaven.util.util.CollectionUtil;
import com.github.houbb.jdbc.metadata.dto.TableField;
import com.github.houbb.jdbc.metadata.dto.TableInfo;
import com.github.houbb.mysql.to.neo4j.api.IMysqlToNeo4j;
import com.github.houbb.mysql.to.neo4j.api.MysqlToNeo4jContext;
import com.github.houbb.mysql.to.neo4j.api.MysqlToNeo4jResult;
import com.github.houbb.mysql.to.neo4j.constant.RowKindEnum;
import com.github.houbb.mysql.to.neo4j.util.inner.InnerTableUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * mysql to neo4j define
 */
public class MysqlDefaultToNeo4jDefine implements IMysqlToNeo4j {

    /**
     * Same table loop and "database.table" keys as the CDC variant, but the context's database
     * name is never set here.
     */
    @Override
    public Map<String, List<MysqlToNeo4jResult>> gen(MysqlToNeo4jContext context) {
        Map<String, List<MysqlToNeo4jResult>> resultMap = new LinkedHashMap<>();
        List<TableInfo> tableInfoList = InnerTableUtil.getTableMetaList(context);
        if(CollectionUtil.isEmpty(tableInfoList)) {
            return resultMap;
        }

        // 直接循环到同一个表
        for(TableInfo tableInfo : tableInfoList) {
            List<MysqlToNeo4jResult> resultList = buildMysqlToNeo4jResultList(context, tableInfo);
            String key = tableInfo.getDatabaseName() + "." + tableInfo.getName();
            resultMap.put(key, resultList);
        }
        return resultMap;
    }

    /**
     * 构建 neo4j 结果列表
     * @param context 上下文
     * @param tableInfo 表信息
     * @return 结果
     */
    protected List<MysqlToNeo4jResult> buildMysqlToNeo4jResultList(MysqlToNeo4jContext context,
                                                             final TableInfo tableInfo) {
        // 输出列表
        List<MysqlToNeo4jResult> resultList = new ArrayList<>();
        // Parameters map to column positions, not JSON paths, because values come from rows of the
        // source SELECT.
        Map<String, Object> queryMap = buildQueryPosMap(context, tableInfo);
        String conditionTableName = buildConditionTableName(context, tableInfo);

        // insert
        MysqlToNeo4jResult insert = new MysqlToNeo4jResult();
        insert.setRowKind(RowKindEnum.INSERT.getCode());
        // CREATE always adds a node, so running the copy twice creates every node twice.
        insert.setQuery(buildSinkSingleCreateCypher(context, tableInfo));
        insert.setQueryParamPosition(queryMap);
        insert.setTableName(conditionTableName);
        // 可以设置查询的数据
        insert.setSourceQuerySql(buildSourceQuerySql(context, tableInfo));

        resultList.add(insert);
        return resultList;
    }

    /**
     * For columns id and name on table orders this yields "SELECT id,name FROM orders"; the table
     * name has no database qualifier.
     */
    private String buildSourceQuerySql(MysqlToNeo4jContext context, TableInfo tableInfo) {
        final String sqlFormat = "SELECT %s FROM %s";
        StringBuilder columnNameBuilder = new StringBuilder();

        List<TableField> tableFieldList = tableInfo.getFields();
        final int fieldListSize = tableFieldList.size();

        for(int i = 0; i < fieldListSize; i++) {
            TableField tableField = tableFieldList.get(i);
            String fieldName = tableField.getName();

            columnNameBuilder.append(fieldName).append(",");
        }
        // Drops the trailing comma; with no fields the builder is empty and deleteCharAt(-1)
        // throws StringIndexOutOfBoundsException.
        columnNameBuilder.deleteCharAt(columnNameBuilder.length()-1);

        return String.format(sqlFormat, columnNameBuilder.toString(), tableInfo.getName());
    }

    /**
     * Columns id and name give {id: "0", name: "1"}; positions are zero-based strings.
     */
    protected Map<String, Object> buildQueryPosMap(MysqlToNeo4jContext context,
                                                  TableInfo tableInfo) {
        Map<String, Object> queryMap = new LinkedHashMap<>();
        List<TableField> tableFieldList = tableInfo.getFields();
        final int fieldListSize = tableFieldList.size();

        for(int i = 0; i < fieldListSize; i++) {
            TableField tableField = tableFieldList.get(i);

            String fieldName = tableField.getName();
            String fieldValue = String.valueOf(i);
            queryMap.put(fieldName, fieldValue);
        }

        return queryMap;
    }

    private String buildConditionTableName(MysqlToNeo4jContext context,
                                          TableInfo tableInfo) {
        final String format = "%s.%s.%s";

        String databaseNamePrefix = context.getDatabaseNamePrefix();
        String databaseName = tableInfo.getDatabaseName();
        String tableName = tableInfo.getName();
        // Gives "prefix.database.table", the same form the CDC variant uses.
        return String.format(format, databaseNamePrefix, databaseName, tableName);
    }

    /**
     * 构建 mysql 单条数据 neo4j create 语句格式
     * @param context 上下文
     * @param tableInfo 表信息
     * @return 结果
     */
    protected String buildSinkSingleCreateCypher(MysqlToNeo4jContext context,
                                           TableInfo tableInfo) {
        // Columns id and name give "create(p:<label> {id: $id, name: $name})".
        final String cypherFormat = "create(p:%s {%s})";
        String tableName = InnerTableUtil.getSinkTableName(context, tableInfo);

        StringBuilder fieldListBuilder = new StringBuilder();

        List<TableField> tableFieldList = tableInfo.getFields();
        final int fieldListSize = tableFieldList.size();

        for(int i = 0; i < fieldListSize; i++) {
            TableField tableField = tableFieldList.get(i);
            String fieldFormat = getFieldFormat(i, fieldListSize);
            String fieldName = tableField.getName();

            fieldListBuilder.append(String.format(fieldFormat, fieldName, fieldName));
        }

        return String.format(cypherFormat, tableName, fieldListBuilder.toString());
    }

    /**
     * Leaves the comma off the last column so the property map ends cleanly.
     */
    private String getFieldFormat(int i, int listSize) {
        if(i == listSize-1) {
            return "%s: $%s";
        }
        return "%s: $%s, ";
    }

}
