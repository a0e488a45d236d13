package com.github.houbb.mysql.to.neo4j.constant;

/**
 * 迁移模板模式
 */
public enum MigrateTemplateModeEnum {

    /**
     * cdc json 流式同步
     */
    MYSQL_CDC_JSON_TO_NEO4J_DEFINE,

    /**
     * cdc 默认流式同步
     */
    MYSQL_CDC_DEFAULT_TO_NEO4J_DEFINE,

    /**
     * 批量同步
     */
    MYSQL_DEFAULT_TO_NEO4J_DEFINE,

    /**
     * 批量同步，批量写入
     */
    MYSQL_DEFAULT_TO_NEO4J_DEFINE_BATCHWRITE

}
