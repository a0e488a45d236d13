package com.github.houbb.mysql.to.neo4j.api;

import java.util.List;

/**
 * 目标表数据清空
 */
public interface IMysqlToNeo4jTargetClear {


    /**
     * 清空目标列表
     * @param context 上下文
     * @return 更新语句列表
     */
    List<String> clearSql(final MysqlToNeo4jContext context);

}
