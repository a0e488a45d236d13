/*
 * Generates Neo4j schema statements: a unique constraint on each table's primary key, then, when
 * column key references are enabled, plain indexes on foreign key columns and the columns they
 * reference. One set of "label:field" keys is shared by both steps and filled by the unique step
 * first, so a field that already has a unique constraint never gets an extra index. Keep that call
 * order when changing it.
 */
package com.github.houbb.mysql.to.neo4j.support.index;

import com.github.houbb.jdbc.metadata.dto.KeyColumnUsageInfo;
import com.github.houbb.jdbc.metadata.dto.TableInfo;
import com.github.houbb.mysql.to.neo4j.api.IMysqlToNeo4jTargetIndex;
import com.github.houbb.mysql.to.neo4j.api.MysqlToNeo4jContext;
import com.github.houbb.mysql.to.neo4j.util.inner.InnerFieldUtil;
import com.github.houbb.mysql.to.neo4j.util.inner.InnerTableUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class MysqlToNeo4jTargetUkAndFkIndex implements IMysqlToNeo4jTargetIndex {

    @Override
    public List<String> indexSql(MysqlToNeo4jContext context) {
        // 避免重复索引
        Set<String> tableFieldSet = new HashSet<>();

        // Unique statements are added before index statements, so constraints come first in the
        // output.
        List<String> resultList = new ArrayList<>();
        // UK
        List<String> ukIndexList = genAllUkIndex(context, tableFieldSet);

        // FK 从表引用的外键索引 主表构建主键索引
        List<String> allFkIndexList = buildAllFkIndex(context, tableFieldSet);

        resultList.addAll(ukIndexList);
        resultList.addAll(allFkIndexList);
        return resultList;
    }

    /**
     * 构建表字段
     * @param tableName 表名
     * @param fieldName 字段名称
     * @return 表字段格式
     */
    private String buildTableField(String tableName, String fieldName) {
        // Example: sink name order and field user_id give "order:user_id"; this is the key used
        // for deduplication.
        return tableName + ":" + fieldName;
    }

    /**
     * 构建全部外键索引
     * @param context 上下文
     * @param tableFieldSet 已经设置的表字段列表
     * @return sql 列表
     */
    private List<String> buildAllFkIndex(MysqlToNeo4jContext context, Set<String> tableFieldSet) {
        // Returns an empty list when column key references are disabled.
        List<String> resultList = new ArrayList<>();
        String indexSqlFormat = "CREATE INDEX FOR (p:%s) ON (p.%s);";

        // 查询所有需要处理的 外键
        if(context.isEnableColumnKeyRef()) {
            List<KeyColumnUsageInfo> keyColumnUsageInfoList = InnerTableUtil.getColumnRefUsage(context,
                    context.getTableList());
            // 构建相关的 neo4j sql
            for(KeyColumnUsageInfo keyColumnUsageInfo : keyColumnUsageInfoList) {
                // The label is the sink name of the referencing table, so it matches the labels
                // used by the unique step.
                String tableName = InnerTableUtil.getSinkTableName(context, keyColumnUsageInfo.getTableName());
                String columnName = keyColumnUsageInfo.getColumnName();

                // 判断是否唯一
                String tableFieldKey = this.buildTableField(tableName, columnName);
                // Set.add returns false when the key is already present, so each label and field
                // pair is indexed at most once.
                if(tableFieldSet.add(tableFieldKey)) {
                    String sql = String.format(indexSqlFormat, tableName, columnName);
                    resultList.add(sql);
                }

                // The referenced side gets an index too. Example: order.user_id referencing
                // user.id, after the unique step recorded "user:id", yields only "CREATE INDEX FOR
                // (p:order) ON (p.user_id);", and the user.id index is skipped.
                String toTableName = InnerTableUtil.getSinkTableName(context,
                        keyColumnUsageInfo.getReferencedTableName());
                String toColumnName = keyColumnUsageInfo.getReferencedColumnName();

                String toTableFieldKey = buildTableField(toTableName, toColumnName);
                if (tableFieldSet.contains(toTableFieldKey)) {
                    continue;
                }
                tableFieldSet.add(toTableFieldKey);

                String toSql = String.format(indexSqlFormat, toTableName, toColumnName);
                resultList.add(toSql);
            }
        }

        // Removes equal statements and keeps the first occurrence of each, in order.
        return resultList.stream().distinct().collect(Collectors.toList());
    }

    /**
     * 生成全部唯一索引
     * @param context 上下文
     * @param tableFieldSet 表字段列表
     * @return sql 列表
     */
    private List<String> genAllUkIndex(MysqlToNeo4jContext context, Set<String> tableFieldSet) {
        // 考虑索引的创建
        List<TableInfo> tableInfoList = InnerTableUtil.getTableMetaList(context);
        List<String> resultList = new ArrayList<>();
        String indexSqlFormat = "CREATE CONSTRAINT ON (p:%s) ASSERT p.%s IS UNIQUE; ";

        for(TableInfo tableInfo : tableInfoList) {
            String tableName = InnerTableUtil.getSinkTableName(context, tableInfo);
            // One primary key field per table is read through InnerFieldUtil; composite keys are
            // not split here.
            String pkName = InnerFieldUtil.getPkFieldName(tableInfo);

            String tableFieldKey = this.buildTableField(tableName, pkName);
            // Skips a pair already seen, for example when two tables map to the same sink name.
            if(tableFieldSet.contains(tableFieldKey)) {
                continue;
            }
            tableFieldSet.add(tableFieldKey);

            String indexSql = String.format(indexSqlFormat, tableName, pkName);
            resultList.add(indexSql);
        }

        return resultList;
    }

}
