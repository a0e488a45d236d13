package com.github.houbb.mysql.to.neo4j.core;

import com.github.houbb.jdbc.metadata.dto.TableInfo;
import com.github.houbb.mysql.to.neo4j.api.MysqlToNeo4jContext;

/**
 * mysql to neo4j define, batch write
 *
 * The sink writes the rows in batches of maxBatchSize, so its query unwinds a batch of rows.
 */
public class MysqlDefaultToNeo4jDefineBatchWrite extends MysqlDefaultToNeo4jDefine {

    /**
     * 构建批量写入的 create 语句
     * @param context 上下文
     * @param tableInfo 表信息
     * @return 结果
     */
    @Override
    protected String buildSinkSingleCreateCypher(MysqlToNeo4jContext context,
                                                 TableInfo tableInfo) {
        return new MysqlToNeo4j().buildBatchCreateCypher(context, tableInfo);
    }

}
