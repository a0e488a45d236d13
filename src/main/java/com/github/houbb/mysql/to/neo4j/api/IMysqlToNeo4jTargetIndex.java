package com.github.houbb.mysql.to.neo4j.api;

import java.util.List;

/**
 * Java 实现 mysql 转换为 Neo4j 同步
 *
 * 生成 neo4j 的索引语句
 */
public interface IMysqlToNeo4jTargetIndex {

    /**
     * 生成相关 neo4j 的索引，让查询更快。
     * @param context 上下文
     * @return 语句列表
     */
    List<String> indexSql(final MysqlToNeo4jContext context);

}
