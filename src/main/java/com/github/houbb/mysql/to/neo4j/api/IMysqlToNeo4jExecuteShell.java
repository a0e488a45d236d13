package com.github.houbb.mysql.to.neo4j.api;

import java.util.List;

/**
 * 脚本执行器
 */
public interface IMysqlToNeo4jExecuteShell {

    /**
     * 脚本语句
     * @param context 上下文
     * @param shellFormat 脚本格式化
     * @return 脚本结果列表
     */
    List<String> shellList(final MysqlToNeo4jContext context,
                           final String shellFormat);

}
