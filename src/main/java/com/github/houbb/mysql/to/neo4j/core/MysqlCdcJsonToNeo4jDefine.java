/*
 * Turns MySQL table metadata into Cypher templates for change events whose JSON holds row images
 * under "before" and "after" and a top-level "ts_ms". gen loops over the tables found for the
 * context and has buildMysqlToNeo4jResultList build each table's entries. Each entry pairs a row
 * kind, a Cypher string with $name parameters, and a map from each parameter name to the JSON path
 * its value is read from. Insert and update entries read "$.after" paths and delete entries read
 * "$.before" paths. When column key references are enabled, extra "relation" entries create or
 * remove edges between referencing and referenced nodes. The context's merge and timestamp flags
 * decide which Cypher variant each entry gets.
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
 * mysql cdc json to neo4j define
 */
public class MysqlCdcJsonToNeo4jDefine implements IMysqlToNeo4j {

    /**
     * Result keys are "database.table", kept by the LinkedHashMap in the order the metadata lookup
     * returned the tables; the context's database name is taken from the first table only.
     */
    @Override
    public Map<String, List<MysqlToNeo4jResult>> gen(MysqlToNeo4jContext context) {
        Map<String, List<MysqlToNeo4jResult>> resultMap = new LinkedHashMap<>();
        List<TableInfo> tableInfoList = InnerTableUtil.getTableMetaList(context);
        // An empty table list returns an empty map before the database name is set on the context.
        if(CollectionUtil.isEmpty(tableInfoList)) {
            return resultMap;
        }

        // 此时要知道 database name
        context.setDatabaseNameAuto(tableInfoList.get(0).getDatabaseName());

        // 直接循环到同一个表
        for(TableInfo tableInfo : tableInfoList) {
            // Each table is built on its own; a second table with the same database.table key
            // would replace the first one's entries in the map.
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
        // 添加节点 create or update 的 query map
        Map<String, Object> queryMapForCreateUpdate = buildQueryMapForCreateUpdate(context, tableInfo);
        // delete query map
        Map<String, Object> queryMapForDelete = buildQueryMapForDelete(context, tableInfo);
        // Every entry of this table, relation entries included, carries the same condition name,
        // e.g. prefix "p", database "shop", table "orders" give "p.shop.orders".
        final String conditionTableName = buildConditionTableName(context, tableInfo);

        // 先处理主表
        // +I
        MysqlToNeo4jResult insert = new MysqlToNeo4jResult();
        // With merge enabled the insert uses MERGE, which matches an existing node by its key or
        // creates one, so a repeated insert event does not add a second node.
        insert.setRowKind(RowKindEnum.INSERT.getCode());
        // 创建节点，优化为 MERGE
        if(context.isMergeEnable()) {
            insert.setQuery(buildSingleMergeCypher(context, tableInfo));
        } else {
            insert.setQuery(buildSingleCreateCypher(context, tableInfo));
        }
        // Insert and update entries share this one map instance, so changing it for one changes it
        // for the other.
        insert.setQueryParamPosition(queryMapForCreateUpdate);
        // 这里注意不要忘记
        insert.setTableName(conditionTableName);

        // +U
        MysqlToNeo4jResult updateAfter = new MysqlToNeo4jResult();
        updateAfter.setRowKind(RowKindEnum.UPDATE_AFTER.getCode());
        // 创建节点，优化为 MERGE
        if(context.isMergeEnable()) {
            updateAfter.setQuery(buildSingleMergeCypher(context, tableInfo));
        } else {
            // Without merge the update uses MATCH, so an event for a node that does not exist yet
            // changes nothing.
            updateAfter.setQuery(buildSingleUpdateAfterCypher(context, tableInfo));
        }
        updateAfter.setQueryParamPosition(queryMapForCreateUpdate);
        updateAfter.setTableName(conditionTableName);

        // -D
        MysqlToNeo4jResult delete = new MysqlToNeo4jResult();
        delete.setRowKind(RowKindEnum.DELETE.getCode());
        // Delete ignores the merge flag; DETACH DELETE also drops every relation attached to the
        // node.
        delete.setQuery(buildSingleDeleteCypher(context, tableInfo));
        // Delete parameters read "$.before" paths, so the node is found by the row's values before
        // the change.
        delete.setQueryParamPosition(queryMapForDelete);
        delete.setTableName(conditionTableName);


        // +I
        resultList.add(insert);
        // insert key ref
        final String queryTypeRelation = "relation";
        // Final list order: insert, relation inserts, delete, relation deletes, update, relation
        // re-creates. Relation entries are tagged "relation" with the referencing column name as
        // extra.
        if(context.isEnableColumnKeyRef()) {
            // References are looked up for this one table name; each of the three relation blocks
            // repeats the lookup with the same arguments.
            List<KeyColumnUsageInfo> keyColumnUsageInfoList = InnerTableUtil.getColumnRefUsage(context, Arrays.asList(tableInfo.getName()));
            for(KeyColumnUsageInfo keyColumnUsageInfo : keyColumnUsageInfoList) {
                MysqlToNeo4jResult insertForKeyRef = new MysqlToNeo4jResult();
                insertForKeyRef.setRowKind(RowKindEnum.INSERT.getCode());
                insertForKeyRef.setQuery(buildSingleCreateCypherForKeyRef(context, keyColumnUsageInfo));
                // The relation Cypher binds both node keys to the referencing column's parameter,
                // so only that column's after-image value is needed.
                insertForKeyRef.setQueryParamPosition(queryMapForCreateUpdate);
                insertForKeyRef.setTableName(conditionTableName);
                insertForKeyRef.setQueryType(queryTypeRelation);
                insertForKeyRef.setQueryTypeExtra(keyColumnUsageInfo.getColumnName());
                resultList.add(insertForKeyRef);
            }
        }

        // -D
        resultList.add(delete);

        // delete key ref
        if(context.isEnableColumnKeyRef()) {
            List<KeyColumnUsageInfo> keyColumnUsageInfoList = InnerTableUtil.getColumnRefUsage(context, Arrays.asList(tableInfo.getName()));
            for(KeyColumnUsageInfo keyColumnUsageInfo : keyColumnUsageInfoList) {
                MysqlToNeo4jResult updateForKeyRefDelete = new MysqlToNeo4jResult();
                // Relation deletes carry UPDATE_AFTER rather than DELETE and read before-image
                // paths: on an update they remove the edge keyed by the old foreign key value, and
                // the relation entries added after the update entry re-create it from the new
                // value. A row delete gets no relation entry, since DETACH DELETE already removes
                // the edges.
                updateForKeyRefDelete.setRowKind(RowKindEnum.UPDATE_AFTER.getCode());
                updateForKeyRefDelete.setQuery(buildSingleDeleteCypherForKeyRef(context, keyColumnUsageInfo));
                updateForKeyRefDelete.setQueryParamPosition(queryMapForDelete);
                updateForKeyRefDelete.setTableName(conditionTableName);
                updateForKeyRefDelete.setQueryType(queryTypeRelation);
                updateForKeyRefDelete.setQueryTypeExtra(keyColumnUsageInfo.getColumnName());
                resultList.add(updateForKeyRefDelete);
            }
        }

        // +U
        resultList.add(updateAfter);
        // insert key ref
        if(context.isEnableColumnKeyRef()) {
            List<KeyColumnUsageInfo> keyColumnUsageInfoList = InnerTableUtil.getColumnRefUsage(context, Arrays.asList(tableInfo.getName()));
            for(KeyColumnUsageInfo keyColumnUsageInfo : keyColumnUsageInfoList) {
                MysqlToNeo4jResult updateForKeyRef = new MysqlToNeo4jResult();
                updateForKeyRef.setRowKind(RowKindEnum.UPDATE_AFTER.getCode());
                updateForKeyRef.setQuery(buildSingleCreateCypherForKeyRef(context, keyColumnUsageInfo));
                updateForKeyRef.setQueryParamPosition(queryMapForCreateUpdate);
                updateForKeyRef.setTableName(conditionTableName);
                updateForKeyRef.setQueryType(queryTypeRelation);
                updateForKeyRef.setQueryTypeExtra(keyColumnUsageInfo.getColumnName());
                resultList.add(updateForKeyRef);
            }
        }

        // A table with no references, or with references disabled, yields exactly three entries:
        // insert, delete and update.
        return resultList;
    }

    /**
     * 添加或者更新的查询参数映射
     * @param context 上下文
     * @param tableInfo 表信息
     * @return 参数
     */
    protected Map<String, Object> buildQueryMapForCreateUpdate(MysqlToNeo4jContext context,
                                                  TableInfo tableInfo) {
        // Maps each column to its after-image path; columns id and name give {id: "$.after.id",
        // name: "$.after.name", ts_ms: "$.ts_ms"}. ts_ms is put last, so a column named ts_ms
        // would have its path replaced by the top-level one.
        Map<String, Object> queryMap = new LinkedHashMap<>();
        List<TableField> tableFieldList = tableInfo.getFields();
        final int fieldListSize = tableFieldList.size();

        for(int i = 0; i < fieldListSize; i++) {
            TableField tableField = tableFieldList.get(i);

            String fieldName = tableField.getName();
            String jsonPathValue = "$.after." + fieldName;
            queryMap.put(fieldName, jsonPathValue);
        }
        // 时间戳
        queryMap.put("ts_ms", "$.ts_ms");

        return queryMap;
    }
    /**
     * 删除的查询参数映射
     * @param context 上下文
     * @param tableInfo 表信息
     * @return 参数
     */
    protected Map<String, Object> buildQueryMapForDelete(MysqlToNeo4jContext context,
                                                  TableInfo tableInfo) {
        // Same shape as the create/update map but with "$.before.<column>" paths, plus the same
        // top-level ts_ms entry for the delete timestamp guard.
        Map<String, Object> queryMap = new LinkedHashMap<>();
        List<TableField> tableFieldList = tableInfo.getFields();
        final int fieldListSize = tableFieldList.size();

        for(int i = 0; i < fieldListSize; i++) {
            TableField tableField = tableFieldList.get(i);

            String fieldName = tableField.getName();
            String jsonPathValue = "$.before." + fieldName;
            queryMap.put(fieldName, jsonPathValue);
        }
        // 时间戳
        queryMap.put("ts_ms", "$.ts_ms");

        return queryMap;
    }
    private String buildConditionTableName(MysqlToNeo4jContext context,
                                          TableInfo tableInfo) {
        final String format = "%s.%s.%s";

        String databaseNamePrefix = context.getDatabaseNamePrefix();
        String databaseName = tableInfo.getDatabaseName();
        String tableName = tableInfo.getName();
        // Joins prefix, database and table with dots; a null prefix is formatted as the text
        // "null".
        return String.format(format, databaseNamePrefix, databaseName, tableName);
    }

    /**
     * 构建 mysql 单条数据 neo4j merge 语句格式
     * @param context 上下文
     * @param tableInfo 表信息
     * @return 结果
     */
    protected String buildSingleMergeCypher(MysqlToNeo4jContext context,
                                           TableInfo tableInfo) {
        // For columns id and name this yields "MERGE (p:<label> {<key condition>}) SET p.id = $id,
        // p.name = $name".
        final String cypherFormat = "MERGE (p:%s {%s}) SET %s";
        // The label here is the context's table name prefix plus the raw table name, built
        // directly; the create variant gets its label from InnerTableUtil.getSinkTableName
        // instead.
        String tableName = context.getTableNamePrefix() + tableInfo.getName();

        StringBuilder fieldListBuilder = new StringBuilder();

        List<TableField> tableFieldList = tableInfo.getFields();
        final int fieldListSize = tableFieldList.size();

        for(int i = 0; i < fieldListSize; i++) {
            TableField tableField = tableFieldList.get(i);
            String fieldFormat = getFieldFormat(i, fieldListSize);
            String fieldName = tableField.getName();

            fieldListBuilder.append(String.format(fieldFormat, fieldName, fieldName));
        }

        // The key condition comes from InnerFieldUtil.getWhereConditionForMerge. SET writes every
        // column, key columns included, but not ts_ms.
        return String.format(cypherFormat, tableName, InnerFieldUtil.getWhereConditionForMerge(tableInfo) , fieldListBuilder.toString());
    }

    /**
     * 构建 mysql 单条数据 neo4j create 语句格式
     * @param context 上下文
     * @param tableInfo 表信息
     * @return 结果
     */
    protected String buildSingleCreateCypher(MysqlToNeo4jContext context,
                                           TableInfo tableInfo) {
        // 同时写入 ts_ms
        final String cypherFormat = "create(p:%s {%s, ts_ms: $ts_ms})";
        String tableName = InnerTableUtil.getSinkTableName(context, tableInfo);

        StringBuilder fieldListBuilder = new StringBuilder();

        List<TableField> tableFieldList = tableInfo.getFields();
        final int fieldListSize = tableFieldList.size();

        for(int i = 0; i < fieldListSize; i++) {
            TableField tableField = tableFieldList.get(i);
            // The property map writes each column as "name: $name", and the format adds ts_ms
            // last; columns id and name give "create(p:<label> {id: $id, name: $name, ts_ms:
            // $ts_ms})".
            String fieldFormat = getFieldFormatForCreate(i, fieldListSize);
            String fieldName = tableField.getName();

            fieldListBuilder.append(String.format(fieldFormat, fieldName, fieldName));
        }

        // CREATE always adds a new node, so without merge a repeated insert event produces a
        // duplicate node.
        return String.format(cypherFormat, tableName, fieldListBuilder.toString());
    }

    /**
     * 更新指定的节点
     * @param context 上下文
     * @param tableInfo 表信息
     * @return 结果
     */
    protected String buildSingleUpdateAfterCypher(MysqlToNeo4jContext context,
                                                  TableInfo tableInfo) {
        String cypherFormat =  "MATCH (p:%s) WHERE %s SET %s, p.ts_ms=$ts_ms";
        if(context.isJsonFormatTsMsEnable()) {
            // With the timestamp flag on, only a node whose stored ts_ms is older or absent is
            // updated: a node at 200 skips an event at 150 but accepts one at 250. Every match,
            // guarded or not, then stores the event's ts_ms.
            cypherFormat = "MATCH (p:%s) WHERE %s AND (p.ts_ms < $ts_ms OR p.ts_ms IS NULL) SET %s, p.ts_ms=$ts_ms";
        }
        String tableName = context.getTableNamePrefix() + tableInfo.getName();

        StringBuilder fieldListBuilder = new StringBuilder();

        List<TableField> tableFieldList = tableInfo.getFields();
        final int fieldListSize = tableFieldList.size();

        for(int i = 0; i < fieldListSize; i++) {
            TableField tableField = tableFieldList.get(i);
            String fieldFormat = getFieldFormat(i, fieldListSize);
            String fieldName = tableField.getName();

            fieldListBuilder.append(String.format(fieldFormat, fieldName, fieldName));
        }

        // The node is found by InnerFieldUtil.getWhereCondition, whose parameters are filled from
        // the after-image map.
        return String.format(cypherFormat, tableName, InnerFieldUtil.getWhereCondition(tableInfo), fieldListBuilder.toString());
    }

    protected String buildSingleDeleteCypher(MysqlToNeo4jContext context,
                                             TableInfo tableInfo) {
        String cypherFormat =  "MATCH (p:%s) WHERE %s DETACH DELETE p";
        if(context.isJsonFormatTsMsEnable()) {
            // The same timestamp guard as the update: a delete event older than the node's stored
            // ts_ms leaves the node in place.
            cypherFormat = "MATCH (p:%s) WHERE %s AND (p.ts_ms < $ts_ms OR p.ts_ms IS NULL) DETACH DELETE p";
        }
        String tableName = context.getTableNamePrefix() + tableInfo.getName();
        return String.format(cypherFormat, tableName, InnerFieldUtil.getWhereCondition(tableInfo));
    }

    /**
     * 构建 mysql 单条数据 neo4j create 语句格式
     * @param context 上下文
     * @param keyColumnUsageInfo 引用列
     * @return 结果
     */
    protected String buildSingleCreateCypherForKeyRef(MysqlToNeo4jContext context,
                                             KeyColumnUsageInfo keyColumnUsageInfo) {
        // "from" is the referencing table and column, "to" is the referenced table and column.
        String fromTableRawName = keyColumnUsageInfo.getTableName();
        String fromColumnRawName = keyColumnUsageInfo.getColumnName();

        String toTableRawName = keyColumnUsageInfo.getReferencedTableName();
        String toColumnRawName = keyColumnUsageInfo.getReferencedColumnName();
        String relationName = buildRelationName(keyColumnUsageInfo);

        // MERGE (from {id: 1}) MERGE (to {id: 2}) MERGE (from)-[:%s]->(to)
        final String cypherFormat = "MERGE (from:%s {%s}) MERGE (to:%s {%s}) MERGE (from)-[:%s]->(to)";

        String fromTableName = InnerTableUtil.getSinkTableName(context, fromTableRawName);
        String fromTableCondition = String.format(" %s: $%s ", fromColumnRawName, fromColumnRawName);
        String toTableName = InnerTableUtil.getSinkTableName(context, toTableRawName);
        // The referenced node is also matched on the referencing column's parameter, since a
        // foreign key holds the referenced value: for orders.user_id to users.id this gives "MERGE
        // (from:<orders label> { user_id: $user_id }) MERGE (to:<users label> { id: $user_id })
        // MERGE (from)-[:orders_user_id_to_users_id]->(to)". MERGE creates either node if it is
        // missing.
        String toTableCondition = String.format(" %s: $%s ", toColumnRawName, fromColumnRawName);

        // Argument order must follow the format: from label, from condition, to label, to
        // condition, relation type.
        return String.format(cypherFormat, fromTableName, fromTableCondition,
                toTableName, toTableCondition, relationName);
    }

    // delete
    protected String buildSingleDeleteCypherForKeyRef(MysqlToNeo4jContext context,
                                             KeyColumnUsageInfo keyColumnUsageInfo) {
        String fromTableRawName = keyColumnUsageInfo.getTableName();
        String fromColumnRawName = keyColumnUsageInfo.getColumnName();

        String toTableRawName = keyColumnUsageInfo.getReferencedTableName();
        String toColumnRawName = keyColumnUsageInfo.getReferencedColumnName();
        String relationName = buildRelationName(keyColumnUsageInfo);

        // match (from {id: XXXX})-[r:%s]->(to {id : XXXXX} ) delete r
        final String cypherFormat = "MATCH (from:%s {%s} )-[r:%s]->(to:%s {%s} ) DELETE r";

        String fromTableName = InnerTableUtil.getSinkTableName(context, fromTableRawName);
        String fromTableCondition = String.format(" %s: $%s ", fromColumnRawName, fromColumnRawName);
        String toTableName = InnerTableUtil.getSinkTableName(context, toTableRawName);
        // Both ends are matched through the referencing column's before-image value, the same
        // pairing as the create form.
        String toTableCondition = String.format(" %s: $%s ", toColumnRawName, fromColumnRawName);

        // The relation type comes third here because the format puts the edge between the two
        // nodes; only the edge r is removed, both nodes stay.
        return String.format(cypherFormat, fromTableName, fromTableCondition,
                    relationName, toTableName, toTableCondition);
    }

    /**
     * Built from raw table and column names, so the type is the same whatever label prefix the
     * nodes get, e.g. "orders_user_id_to_users_id".
     */
    private String buildRelationName(KeyColumnUsageInfo keyColumnUsageInfo) {
        String fromTableName = keyColumnUsageInfo.getTableName();
        String fromColumnName = keyColumnUsageInfo.getColumnName();

        String toTableName = keyColumnUsageInfo.getReferencedTableName();
        String toColumnName = keyColumnUsageInfo.getReferencedColumnName();

        String relationName = String.format("%s_%s_to_%s_%s", fromTableName, fromColumnName,
                toTableName, toColumnName);
        return relationName;
    }

    /**
     * Leaves the comma off the last column only, so the SET list has no trailing separator.
     */
    private String getFieldFormat(int i, int listSize) {
        if(i == listSize-1) {
            return "p.%s = $%s";
        }
        return "p.%s = $%s, ";
    }

    /**
     * Same rule as getFieldFormat, but for the "name: $name" property map used inside a CREATE
     * pattern.
     */
    private String getFieldFormatForCreate(int i, int listSize) {
        if(i == listSize-1) {
            return "%s: $%s";
        }
        return "%s: $%s, ";
    }

}
