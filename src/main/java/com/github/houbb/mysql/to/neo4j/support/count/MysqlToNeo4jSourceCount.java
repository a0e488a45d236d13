/*
 * Builds one MySQL row-count statement per table that InnerTableUtil resolves from the context, so
 * source sizes can be checked table by table.
 */
package com.github.houbb.mysql.to.neo4j.support.count;

import com.github.houbb.jdbc.metadata.dto.TableInfo;
import com.github.houbb.mysql.to.neo4j.api.IMysqlToNeo4jSourceCount;
import com.github.houbb.mysql.to.neo4j.api.MysqlToNeo4jContext;
import com.github.houbb.mysql.to.neo4j.util.inner.InnerTableUtil;

import java.util.ArrayList;
import java.util.List;

public class MysqlToNeo4jSourceCount implements IMysqlToNeo4jSourceCount {

    @Override
    public List<String> countSql(MysqlToNeo4jContext context) {
        List<TableInfo> tableInfoList = InnerTableUtil.getTableMetaList(context);

        List<String> resultList = new ArrayList<>();
        // Each statement ends with "; ", so the list can be joined into a single script.
        String countSqlFormat = "SELECT COUNT(*) FROM %s; ";

        for(TableInfo tableInfo : tableInfoList) {
            // Uses the raw MySQL table name, not the sink name; table user gives "SELECT COUNT(*)
            // FROM user; ". With no tables the list is empty.
            String tableName = tableInfo.getName();
            String countSql = String.format(countSqlFormat, tableName);
            resultList.add(countSql);
        }

        return resultList;
    }

}
