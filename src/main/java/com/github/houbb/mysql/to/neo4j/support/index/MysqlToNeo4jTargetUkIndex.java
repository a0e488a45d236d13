/*
 * Generates one Neo4j unique-constraint statement per table, on its primary key field and under
 * its sink label, for tables resolved from the context.
 */
package com.github.houbb.mysql.to.neo4j.support.index;

import com.github.houbb.jdbc.metadata.dto.TableInfo;
import com.github.houbb.mysql.to.neo4j.api.IMysqlToNeo4jTargetIndex;
import com.github.houbb.mysql.to.neo4j.api.MysqlToNeo4jContext;
import com.github.houbb.mysql.to.neo4j.util.inner.InnerFieldUtil;
import com.github.houbb.mysql.to.neo4j.util.inner.InnerTableUtil;

import java.util.ArrayList;
import java.util.List;

public class MysqlToNeo4jTargetUkIndex implements IMysqlToNeo4jTargetIndex {

    @Override
    public List<String> indexSql(MysqlToNeo4jContext context) {
        // 考虑索引的创建
        List<TableInfo> tableInfoList = InnerTableUtil.getTableMetaList(context);

        List<String> resultList = new ArrayList<>();
        // 主键索引
        String indexSqlFormat = "CREATE CONSTRAINT ON (p:%s) ASSERT p.%s IS UNIQUE; ";

        for(TableInfo tableInfo : tableInfoList) {
            String tableName = InnerTableUtil.getSinkTableName(context, tableInfo);
            String pkName = InnerFieldUtil.getPkFieldName(tableInfo);

            // No deduplication happens here, so two tables with the same sink name and key give
            // the same statement twice; table user with key id gives "CREATE CONSTRAINT ON
            // (p:user) ASSERT p.id IS UNIQUE; ".
            String indexSql = String.format(indexSqlFormat, tableName, pkName);
            resultList.add(indexSql);
        }

        return resultList;
    }

}
