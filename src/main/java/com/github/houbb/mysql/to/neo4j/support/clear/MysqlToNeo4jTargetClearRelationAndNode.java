/*
 * Builds Cypher statements that empty the target graph, each ending in "; ": for the tables from
 * InnerTableUtil, first one relationship delete per sink label, then one node delete per label, so
 * five tables give ten statements.
 */
package com.github.houbb.mysql.to.neo4j.support.clear;

import com.github.houbb.jdbc.metadata.dto.TableInfo;
import com.github.houbb.mysql.to.neo4j.api.IMysqlToNeo4jTargetClear;
import com.github.houbb.mysql.to.neo4j.api.MysqlToNeo4jContext;
import com.github.houbb.mysql.to.neo4j.util.inner.InnerTableUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Removes the relationships of every table's nodes first, then the nodes, tables in metadata
 * order.
 */
public class MysqlToNeo4jTargetClearRelationAndNode implements IMysqlToNeo4jTargetClear {

    @Override
    public List<String> clearSql(MysqlToNeo4jContext context) {
        List<TableInfo> tableInfoList = InnerTableUtil.getTableMetaList(context);

        List<String> resultList = new ArrayList<>();
        String relationClearFormat = "MATCH (p:%s)-[r]-() DELETE r; ";
        String nodeClearFormat = "MATCH (p:%s) DELETE p; ";

        // 先删除关系
        for(TableInfo tableInfo : tableInfoList) {
            String tableName = InnerTableUtil.getSinkTableName(context, tableInfo);
            resultList.add(String.format(relationClearFormat, tableName));
        }
        // 再删除节点
        for(TableInfo tableInfo : tableInfoList) {
            // This second pass keeps every relationship delete ahead of any node delete, since a
            // plain Cypher DELETE fails on a node that still has relationships.
            String tableName = InnerTableUtil.getSinkTableName(context, tableInfo);
            resultList.add(String.format(nodeClearFormat, tableName));
        }

        return resultList;
    }

}
