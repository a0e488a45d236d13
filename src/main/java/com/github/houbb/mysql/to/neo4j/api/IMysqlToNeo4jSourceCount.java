package com.github.houbb.mysql.to.neo4j.api;

import java.util.List;

/**
 * 源表统计
 */
public interface IMysqlToNeo4jSourceCount {

    /**
     * 查询 count 语句
     * @param context 上下文
     * @return 语句列表
     */
    List<String> countSql(final MysqlToNeo4jContext context);

}
