package com.github.houbb.mysql.to.neo4j.api;

import java.util.List;
import java.util.Map;

/**
 * MySQL 转 Neo4j 数据生成
 */
public interface IMysqlToNeo4j {

    /**
     * 转换为模板上下文
     * @param context 上下文
     * @return 结果
     */
    Map<String, List<MysqlToNeo4jResult>> gen(final MysqlToNeo4jContext context);

}
