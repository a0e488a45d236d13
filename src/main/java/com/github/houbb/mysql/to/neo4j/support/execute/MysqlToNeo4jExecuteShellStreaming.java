/*
 * Turns a caller-supplied shell template into one command per table, filling in the streaming file
 * name that InnerFileUtil derives from each table's database and table names, in table order.
 */
package com.github.houbb.mysql.to.neo4j.support.execute;

import com.github.houbb.jdbc.metadata.dto.TableInfo;
import com.github.houbb.mysql.to.neo4j.api.IMysqlToNeo4jExecuteShell;
import com.github.houbb.mysql.to.neo4j.api.MysqlToNeo4jContext;
import com.github.houbb.mysql.to.neo4j.util.inner.InnerFileUtil;
import com.github.houbb.mysql.to.neo4j.util.inner.InnerTableUtil;

import java.util.ArrayList;
import java.util.List;

public class MysqlToNeo4jExecuteShellStreaming implements IMysqlToNeo4jExecuteShell {
    @Override
    public List<String> shellList(MysqlToNeo4jContext context, String shellFormat) {
        List<TableInfo> tableInfoList = InnerTableUtil.getTableMetaList(context);
        List<String> resultList = new ArrayList<>();

        for(TableInfo tableInfo : tableInfoList) {
            String streamingFileName = InnerFileUtil.getStreamingFile(tableInfo.getDatabaseName(),
                    tableInfo.getName());

            // The same file name fills all three arguments, so shellFormat may use up to three %s;
            // a fourth specifier would throw MissingFormatArgumentException, while fewer
            // specifiers just ignore the extra arguments.
            String result = String.format(shellFormat, streamingFileName, streamingFileName, streamingFileName);
            resultList.add(result);
        }

        return resultList;
    }

}
