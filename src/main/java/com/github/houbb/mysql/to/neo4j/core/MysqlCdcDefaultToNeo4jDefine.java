/*
 * Turns MySQL table metadata into Cypher statement templates that replay change-data row events
 * into Neo4j. The public gen method loads table metadata through InnerTableUtil, then builds one
 * result list per table. Each result carries a row-kind code, a Cypher query with $field
 * placeholders, a map from field name to column position for binding those placeholders, and a
 * prefix.database.table condition name. Node statements come from String.format over the table's
 * field list. When column key references are enabled in the context, MERGE and MATCH statements
 * for foreign-key relationships are added alongside the node statements. gen hands the first
 * table's database name to the context before any statement is built.
 */
package com.github.houbb.mysql.to.neo4j.core;

import com.github.houbb.heaven.util.util.CollectionUtil;
import com.github.houbb.jdbc.metadata.dto.KeyColumnUsageInfo;
import com.github.houbb.jdbc.metadata.dto.TableField;
import com.github.houbb.jdbc.metadata.dto.TableInfo;
import com.github.houbb.mysql.to.neo4j.api.IMysqlToNeo4j;
import com.github.houbb.mysql.to.neo4j.api.MysqlToNeo4jContext;
import com.github.houbb.mysql.to.neo4j.api.MysqlToNeo4jResult;
import com.github.houbb.mysql.to.neo4j.constant.RowKindEnum;
import com.github.houbb.mysql.to.neo4j.util.inner.InnerFieldUtil;
import com.github.houbb.mysql.to.neo4j.util.inner.InnerTableUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 生成规则默认实现
 */
public class MysqlCdcDefaultToNeo4jDefine implements IMysqlToNeo4j {


    /**
     * Returns an insertion-ordered map keyed "database.table", with tables in the order the
     * metadata lists them. It returns an empty map when no metadata is found, and two tables
     * producing the same key would leave only the later list.
     */
    @Override
    public Map<String, List<MysqlToNeo4jResult>> gen(MysqlToNeo4jContext context) {
        Map<String, List<MysqlToNeo4jResult>> resultMap = new LinkedHashMap<>();

        List<TableInfo> tableInfoList = InnerTableUtil.getTableMetaList(context);
        if (CollectionUtil.isEmpty(tableInfoList)) {
            return resultMap;
        }

        // Only the first table's database name is passed on, so this assumes every listed table
        // shares one database.
        context.setDatabaseNameAuto(tableInfoList.get(0).getDatabaseName());

        for(TableInfo tableInfo : tableInfoList) {
            List<MysqlToNeo4jResult> resultList = buildMysqlToNeo4jResultList(context, tableInfo);
            // For example, table "user" in database "shop" gives the key "shop.user".
            String key = tableInfo.getDatabaseName()+".";
            key += tableInfo.getName();
            resultMap.put(key, resultList);
        }

        return resultMap;
    }

    /**
     * 添加/修改的类型
     *
     * 新增：
     * insert
     *
     * 更新：
     * update_after 先删除关系，再新建关系
     *
     * @param context 上下文
     * @param tableInfo 表信息
     * @return 结果
     */
    protected List<MysqlToNeo4jResult> buildMysqlToNeo4jResultList(MysqlToNeo4jContext context, TableInfo tableInfo) {
        // The list order is the insert node, then insert relations, then the delete node, then
        // UPDATE_AFTER relation deletions, then the update node, then UPDATE_AFTER relation
        // creations. For UPDATE_AFTER, old relationships therefore appear before the new ones.
        // With one foreign key the list holds 6 results, and with none it holds 3.
        List<MysqlToNeo4jResult> resultList = new ArrayList<>();
        // The two maps are built the same way. Both node and relation statements of one kind share
        // one map instance.
        Map<String, Object> queryMapForCreateUpdate = this.buildQueryMapForCreateUpdate(context, tableInfo);
        Map<String, Object> queryMapForDelete = this.buildQueryMapForDelete(context, tableInfo);
        String conditionTableName = this.buildConditionTableName(context, tableInfo);

        // 1.1 构建新增
        MysqlToNeo4jResult insert = new MysqlToNeo4jResult();
        insert.setRowKind(RowKindEnum.INSERT.getCode());
        // With merge enabled, INSERT and UPDATE_AFTER carry the identical MERGE query, so
        // replaying an insert for an existing node updates it instead of duplicating it.
        if(context.isMergeEnable()) {
            insert.setQuery(this.buildSingleMergeCypher(context, tableInfo));
        } else {
            insert.setQuery(this.buildSingleCreateCypher(context, tableInfo));
        }
        insert.setQueryParamPosition(queryMapForCreateUpdate);
        insert.setTableName(conditionTableName);

        MysqlToNeo4jResult updateAfter = new MysqlToNeo4jResult();
        updateAfter.setRowKind(RowKindEnum.UPDATE_AFTER.getCode());
        if(context.isMergeEnable()) {
            updateAfter.setQuery(this.buildSingleMergeCypher(context, tableInfo));
        } else {
            updateAfter.setQuery(this.buildSingleUpdateAfterCypher(context, tableInfo));
        }
        updateAfter.setQueryParamPosition(queryMapForCreateUpdate);
        updateAfter.setTableName(conditionTableName);

        // 1.2 构建删除
        MysqlToNeo4jResult delete = new MysqlToNeo4jResult();
        delete.setRowKind(RowKindEnum.DELETE.getCode());
        delete.setQuery(this.buildSingleDeleteCypher(context, tableInfo));
        delete.setQueryParamPosition(queryMapForDelete);
        delete.setTableName(conditionTableName);

        // 2.0 新增 INSERT
        // 2.1 新增关系链接
        resultList.add(insert);
        // Relation statements are marked with this query type and their foreign-key column name as
        // extra. Node statements leave both unset, which lets a consumer tell the two apart.
        String queryTypeRelation = "relation";
        if(context.isEnableColumnKeyRef()) {
            // Reference metadata is fetched again for each of the three relation groups, once per
            // table name.
            List<KeyColumnUsageInfo> keyColumnUsageInfoList = InnerTableUtil.getColumnRefUsage(context, Arrays.asList(tableInfo.getName()));
            for(KeyColumnUsageInfo keyColumnUsageInfo :keyColumnUsageInfoList) {
                MysqlToNeo4jResult insertForKeyRef = new MysqlToNeo4jResult();
                insertForKeyRef.setRowKind(RowKindEnum.INSERT.getCode());
                insertForKeyRef.setQuery(this.buildSingleCreateCypherForKeyRef(context, keyColumnUsageInfo));
                insertForKeyRef.setQueryParamPosition(queryMapForCreateUpdate);
                insertForKeyRef.setTableName(conditionTableName);
                insertForKeyRef.setQueryType(queryTypeRelation);
                insertForKeyRef.setQueryTypeExtra(keyColumnUsageInfo.getColumnName());
                resultList.add(insertForKeyRef);
            }
        }

        // 3. 删除 先移除后添加
        // 3.1 删除链接关系
        resultList.add(delete);
        if(context.isEnableColumnKeyRef()) {
            List<KeyColumnUsageInfo> keyColumnUsageInfoList = InnerTableUtil.getColumnRefUsage(context, Arrays.asList(tableInfo.getName()));
            for(KeyColumnUsageInfo keyColumnUsageInfo :keyColumnUsageInfoList) {
                // These relationship deletions are tagged UPDATE_AFTER, not DELETE, so an update
                // drops relationships before the matching creations further down re-add them. A
                // DELETE row relies on the node statement's DETACH DELETE instead.
                MysqlToNeo4jResult updateForKeyRefDelete = new MysqlToNeo4jResult();
                updateForKeyRefDelete.setRowKind(RowKindEnum.UPDATE_AFTER.getCode());
                updateForKeyRefDelete.setQuery(this.buildSingleDeleteCypherForKeyRef(context, keyColumnUsageInfo));
                // The delete map is used because these statements run in the removal phase of an
                // update.
                updateForKeyRefDelete.setQueryParamPosition(queryMapForDelete);
                updateForKeyRefDelete.setTableName(conditionTableName);
                updateForKeyRefDelete.setQueryType(queryTypeRelation);
                updateForKeyRefDelete.setQueryTypeExtra(keyColumnUsageInfo.getColumnName());
                resultList.add(updateForKeyRefDelete);
            }
        }

        // 4. 更新 先移除后添加
        // 4.1 新增链接关系
        resultList.add(updateAfter);
        if(context.isEnableColumnKeyRef()) {
            List<KeyColumnUsageInfo> keyColumnUsageInfoList = InnerTableUtil.getColumnRefUsage(context, Arrays.asList(tableInfo.getName()));
            for(KeyColumnUsageInfo keyColumnUsageInfo :keyColumnUsageInfoList) {
                // This mirrors the INSERT relation statements but is tagged UPDATE_AFTER,
                // completing the remove-then-add sequence for updates.
                MysqlToNeo4jResult updateForKeyRef = new MysqlToNeo4jResult();
                updateForKeyRef.setRowKind(RowKindEnum.UPDATE_AFTER.getCode());
                updateForKeyRef.setQuery(this.buildSingleCreateCypherForKeyRef(context, keyColumnUsageInfo));
                updateForKeyRef.setQueryParamPosition(queryMapForCreateUpdate);
                updateForKeyRef.setTableName(conditionTableName);
                updateForKeyRef.setQueryType(queryTypeRelation);
                updateForKeyRef.setQueryTypeExtra(keyColumnUsageInfo.getColumnName());
                resultList.add(updateForKeyRef);
            }
        }

        return resultList;
    }

    /**
     * 构建参数内容
     * @param context 上下文
     * @param tableInfo 表信息
     * @return 结果
     */
    protected Map<String, Object> buildQueryMapForCreateUpdate(MysqlToNeo4jContext context, TableInfo tableInfo) {
        // Each field name maps to its zero-based column index, for example fields [id, name] give
        // {id=0, name=1}. A repeated field name keeps the later index, and the LinkedHashMap keeps
        // field order.
        Map<String, Object> queryMap = new LinkedHashMap<>();
        List<TableField> tableFieldList = tableInfo.getFields();
        final int fieldListSize = tableFieldList.size();
        for (int i = 0; i < fieldListSize; i++) {
            TableField tableField = tableFieldList.get(i);
            String fieldName = tableField.getName();
            queryMap.put(fieldName, i);
        }

        return queryMap;
    }

    /**
     * 构建参数内容-删除
     * @param context 上下文
     * @param tableInfo 表信息
     * @return 结果
     */
    protected Map<String, Object> buildQueryMapForDelete(MysqlToNeo4jContext context, TableInfo tableInfo) {
        // This produces the same mapping as the create/update map. Being protected, it can be
        // overridden on its own to bind delete statements differently.
        Map<String, Object> queryMap = new LinkedHashMap<>();
        List<TableField> tableFieldList = tableInfo.getFields();
        final int fieldListSize = tableFieldList.size();
        for (int i = 0; i < fieldListSize; i++) {
            TableField tableField = tableFieldList.get(i);
            String fieldName = tableField.getName();
            queryMap.put(fieldName, i);
        }

        return queryMap;
    }


    /**
     * 构建条件名
     *
     * @param context 上下文
     * @param tableInfo 表信息
     * @return 结果
     */
    private String buildConditionTableName(MysqlToNeo4jContext context, TableInfo tableInfo) {
        //prefix.database.tableName
        String format = "%s.%s.%s";
        // For example, prefix "pre", database "shop" and table "user" give "pre.shop.user". A null
        // prefix is formatted as the text "null".
        String databaseNamePrefix = context.getDatabaseNamePrefix();
        String databaseName = tableInfo.getDatabaseName();
        String tableName = tableInfo.getName();

        return String.format(format, databaseNamePrefix, databaseName, tableName);
    }

    /**
     * 构建 MERGE cypher
     *
     * @param context 上下文
     * @param tableInfo 表信息
     * @return 结果
     */
    protected String buildSingleMergeCypher(MysqlToNeo4jContext context, TableInfo tableInfo) {
        // For table "user" with prefix "t_" and fields id, name, this yields "MERGE (p:t_user
        // {<merge key>}) SET p.id = $id, p.name = $name". The key properties come from
        // InnerFieldUtil.
        String cypherFormat = "MERGE (p:%s {%s}) SET %s";
        // The label is the context table-name prefix joined directly to the raw table name.
        String tableName = context.getTableNamePrefix()+tableInfo.getName();
        StringBuilder fieldListBuilder = new StringBuilder();
        List<TableField> tableFieldList = tableInfo.getFields();
        final int fieldListSize = tableFieldList.size();
        for (int i = 0; i < fieldListSize; i++) {
            TableField tableField = tableFieldList.get(i);
            // getFieldFormat drops the trailing separator on the last field, so the SET list never
            // ends in a comma.
            String fieldFormat = this.getFieldFormat(i, fieldListSize);
            String fieldName = tableField.getName();
            fieldListBuilder.append(String.format(fieldFormat, fieldName, fieldName));
        }

        return String.format(cypherFormat, tableName, InnerFieldUtil.getWhereConditionForMerge(tableInfo), fieldListBuilder.toString());
    }


    /**
     * 构建 INSERT CYPHER 语句
     *
     * @param context 上下文
     * @param tableInfo 表信息
     * @return 结果
     */
    protected String buildSingleCreateCypher(MysqlToNeo4jContext context, TableInfo tableInfo) {
        // Fields id and name give "create(p:<label> {id: $id, name: $name})". The label comes from
        // InnerTableUtil.getSinkTableName, not from direct prefixing.
        String cypherFormat = "create(p:%s {%s})";
        String tableName = InnerTableUtil.getSinkTableName(context, tableInfo);
        StringBuilder fieldListBuilder = new StringBuilder();
        List<TableField> tableFieldList = tableInfo.getFields();
        final int fieldListSize = tableFieldList.size();
        for (int i = 0; i < fieldListSize; i++) {
            TableField tableField = tableFieldList.get(i);
            String fieldFormat = this.getFieldFormatForCreate(i, fieldListSize);
            String fieldName = tableField.getName();
            fieldListBuilder.append(String.format(fieldFormat, fieldName, fieldName));
        }

        return String.format(cypherFormat, tableName, fieldListBuilder.toString());
    }

    /**
     * 构建 UPDATE 为 SET 语句
     *
     * @param context 上下文
     * @param tableInfo 表信息
     * @return 结果
     */
    protected String buildSingleUpdateAfterCypher(MysqlToNeo4jContext context, TableInfo tableInfo) {
        // The node is located by the WHERE condition from InnerFieldUtil, and then every column is
        // overwritten from the row's parameters, including the ones used in the condition.
        String cypherFormat = "MATCH (p:%s) WHERE %s SET %s";
        String tableName = context.getTableNamePrefix()+tableInfo.getName();
        StringBuilder fieldListBuilder = new StringBuilder();
        List<TableField> tableFieldList = tableInfo.getFields();
        final int fieldListSize = tableFieldList.size();
        for (int i = 0; i < fieldListSize; i++) {
            TableField tableField = tableFieldList.get(i);
            String fieldFormat = this.getFieldFormat(i, fieldListSize);
            String fieldName = tableField.getName();
            fieldListBuilder.append(String.format(fieldFormat, fieldName, fieldName));
        }

        return String.format(cypherFormat, tableName, InnerFieldUtil.getWhereCondition(tableInfo), fieldListBuilder.toString());
    }


    /**
     * 构建单行的删除语句
     *
     * @param context 上下文
     * @param tableInfo 表信息
     * @return 结果
     */
    protected String buildSingleDeleteCypher(MysqlToNeo4jContext context, TableInfo tableInfo) {
        // DETACH DELETE removes the node together with all its relationships; a plain DELETE would
        // fail on a node that still has relationships.
        String cypherFormat = "MATCH (p:%s) WHERE %s DETACH DELETE p";
        String tableName = context.getTableNamePrefix()+tableInfo.getName();

        return String.format(cypherFormat, tableName, InnerFieldUtil.getWhereCondition(tableInfo));
    }

    /**
     * This returns the SET-assignment template with a trailing ", " for every field but the last.
     * With listSize 3, indexes 0 and 1 get the separator and index 2 does not.
     */
    private String getFieldFormat(int i, int listSize) {
        if(i == listSize-1) {
            return "p.%s = $%s";
        }
        return "p.%s = $%s, ";
    }

    /**
     * This is the same separator rule as getFieldFormat, but in the key: value map-literal form
     * used inside create(...).
     */
    private String getFieldFormatForCreate(int i, int listSize) {
        if(i == listSize-1) {
            return "%s: $%s";
        }
        return "%s: $%s, ";
    }

    // ==================================== 关系 支持

    /**
     * 构建关系的新增语句
     *
     * @param context 上下文
     * @param keyColumnUsageInfo column 关联
     * @return 结果
     */
    protected String buildSingleCreateCypherForKeyRef(MysqlToNeo4jContext context, KeyColumnUsageInfo keyColumnUsageInfo) {
        // For example, orders.user_id referencing user.id yields "MERGE (from:<orders label> {
        // user_id: $user_id }) MERGE (to:<user label> { id: $user_id }) MERGE
        // (from)-[:orders_user_id_to_user_id]->(to)". Each MERGE creates the node or edge when it
        // is absent, so replaying the statement does not duplicate them.
        String fromTableRawName = keyColumnUsageInfo.getTableName();
        String fromColumnRawName = keyColumnUsageInfo.getColumnName();
        String toTableRawName = keyColumnUsageInfo.getReferencedTableName();
        String toColumnRawName = keyColumnUsageInfo.getReferencedColumnName();
        String relationName = buildRelationName(keyColumnUsageInfo);

        // The three separate MERGE clauses let either endpoint be created on its own before the
        // edge is merged. Merging the whole pattern at once would create a full duplicate path
        // whenever any part was missing.
        String cypherFormat = "MERGE (from:%s {%s}) MERGE (to:%s {%s}) MERGE (from)-[:%s]->(to)";
        String fromTableName = InnerTableUtil.getSinkTableName(context, fromTableRawName);
        String fromTableCondition = String.format(" %s: $%s ", fromColumnRawName, fromColumnRawName);

        // 被引用列的值取自当前行的外键列
        String toTableName = InnerTableUtil.getSinkTableName(context, toTableRawName);
        String toTableCondition = String.format(" %s: $%s ", toColumnRawName, fromColumnRawName);

        return String.format(cypherFormat, fromTableName, fromTableCondition, toTableName, toTableCondition, relationName);
    }

    /**
     * 构建关系的删除语句
     *
     * @param context 上下文
     * @param keyColumnUsageInfo column 关联
     * @return 结果
     */
    protected String buildSingleDeleteCypherForKeyRef(MysqlToNeo4jContext context, KeyColumnUsageInfo keyColumnUsageInfo) {
        String fromTableRawName = keyColumnUsageInfo.getTableName();
        String fromColumnRawName = keyColumnUsageInfo.getColumnName();
        String toTableRawName = keyColumnUsageInfo.getReferencedTableName();
        String toColumnRawName = keyColumnUsageInfo.getReferencedColumnName();
        String relationName = buildRelationName(keyColumnUsageInfo);

        // Only the relationship r is deleted, and both endpoint nodes stay. The endpoints are
        // matched with the same property bindings the create statement uses, so it removes exactly
        // the edge that statement would build.
        String cypherFormat = "MATCH (from:%s {%s} )-[r:%s]->(to:%s {%s} ) DELETE r";
        String fromTableName = InnerTableUtil.getSinkTableName(context, fromTableRawName);
        String fromTableCondition = String.format(" %s: $%s ", fromColumnRawName, fromColumnRawName);

        String toTableName = InnerTableUtil.getSinkTableName(context, toTableRawName);
        String toTableCondition = String.format(" %s: $%s ", toColumnRawName, fromColumnRawName);

        return String.format(cypherFormat, fromTableName, fromTableCondition, relationName, toTableName, toTableCondition);
    }

    /**
     * The relationship type is "fromTable_fromColumn_to_toTable_toColumn", for example
     * "orders_user_id_to_user_id". The create and delete statements both call this method, so they
     * always agree on the type.
     */
    private String buildRelationName(KeyColumnUsageInfo keyColumnUsageInfo) {
        String fromTableName = keyColumnUsageInfo.getTableName();
        String fromColumnName = keyColumnUsageInfo.getColumnName();
        String toTableName = keyColumnUsageInfo.getReferencedTableName();
        String toColumnName = keyColumnUsageInfo.getReferencedColumnName();
        String relationName = String.format("%s_%s_to_%s_%s", fromTableName, fromColumnName, toTableName, toColumnName);
        return relationName;
    }

}
