package com.github.houbb.mysql.to.neo4j.api;

/**
 * MySQL 转 Neo4j 代码生成
 */
public interface IMysqlToNeo4jCodeGen {

    /**
     * 代码生成
     * @param context 上下文
     */
    void codeGen(MysqlToNeo4jContextCodeGen context);

}
