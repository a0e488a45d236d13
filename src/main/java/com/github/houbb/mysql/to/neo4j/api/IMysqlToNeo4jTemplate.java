package com.github.houbb.mysql.to.neo4j.api;

import java.util.List;
import java.util.Map;

/**
 * 模板数据生成
 */
public interface IMysqlToNeo4jTemplate {

    /**
     * 生成模板数据
     * @param context 上下文
     * @param entityDataMap 实体信息 map
     * @return 结果
     */
    String template(MysqlToNeo4jContext context,
                    Map<String, List<MysqlToNeo4jResult>> entityDataMap);

}
