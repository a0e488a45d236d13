/*
 * Builds one Neo4j Cypher node-count statement per table from the context, in the same table order
 * as the source counts, so the results can be compared pair by pair.
 */
package com.github.houbb.mysql.to.neo4j.support.count;

import com.github.houbb.jdbc.metadata.dto.TableInfo;
import com.github.houbb.mysql.to.neo4j.api.IMysqlToNeo4jTargetCount;
import com.github.houbb.mysql.to.neo4j.api.MysqlToNeo4jContext;
import com.github.houbb.mysql.to.neo4j.util.inner.InnerTableUtil;

import java.util.ArrayList;
import java.util.List;

public class MysqlToNeo4jTargetCount implements IMysqlToNeo4jTargetCount {

    @Override
    public List<String> countSql(MysqlToNeo4jContext context) {
        List<TableInfo> tableInfoList = InnerTableUtil.getTableMetaList(context);

        List<String> resultList = new ArrayList<>();
        String countSqlFormat = "MATCH (:%s) RETURN count(*); ";

        for(TableInfo tableInfo : tableInfoList) {
            // The label comes from InnerTableUtil.getSinkTableName, not from the MySQL name; sink
            // name user gives "MATCH (:user) RETURN count(*); ".
            String tableName = InnerTableUtil.getSinkTableName(context, tableInfo);
            String countSql = String.format(countSqlFormat, tableName);
            resultList.add(countSql);
        }

        return resultList;
    }

}
