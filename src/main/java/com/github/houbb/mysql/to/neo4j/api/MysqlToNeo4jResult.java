/*
 * One generated graph statement for one source table and row kind (INSERT, DELETE or
 * UPDATE_AFTER), together with what a sink needs to run it: the sink table name, where each
 * parameter comes from and, in batch modes, the SQL that reads the source rows.
 */
package com.github.houbb.mysql.to.neo4j.api;

import java.util.Map;

/**
 * MySQL 转 Neo4j 结果
 */
public class MysqlToNeo4jResult {

    /**
     * neo4j 语句
     */
    private String query;

    /**
     * 行类型
     */
    private String rowKind;

    /**
     * 条件表名称
     */
    private String tableName;

    /**
     * 查询参数位置
     */
    private Map<String, Object> queryParamPosition;

    /**
     * 源表查询语句
     */
    private String sourceQuerySql;

    /**
     * 查询类型
     */
    private String queryType;

    /**
     * 查询类型额外信息
     */
    private String queryTypeExtra;

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getRowKind() {
        return rowKind;
    }

    public void setRowKind(String rowKind) {
        this.rowKind = rowKind;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Maps parameter name to source position: a JSON path such as $.after.id in CDC JSON mode, an
     * Integer column index in CDC default mode, a String index such as "0" in batch modes.
     */
    public Map<String, Object> getQueryParamPosition() {
        return queryParamPosition;
    }

    public void setQueryParamPosition(Map<String, Object> queryParamPosition) {
        this.queryParamPosition = queryParamPosition;
    }

    public String getSourceQuerySql() {
        return sourceQuerySql;
    }

    public void setSourceQuerySql(String sourceQuerySql) {
        this.sourceQuerySql = sourceQuerySql;
    }

    /**
     * The value relation marks a foreign-key relationship statement, whose queryTypeExtra holds
     * the referencing column, e.g. user_id.
     */
    public String getQueryType() {
        return queryType;
    }

    public void setQueryType(String queryType) {
        this.queryType = queryType;
    }

    public String getQueryTypeExtra() {
        return queryTypeExtra;
    }

    public void setQueryTypeExtra(String queryTypeExtra) {
        this.queryTypeExtra = queryTypeExtra;
    }
}
