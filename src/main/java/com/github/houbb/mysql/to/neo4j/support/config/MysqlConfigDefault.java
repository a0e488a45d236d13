/*
 * Supplies the three pieces for the default variant: the converter from MySQL to Neo4j
 * definitions, the path of its config template, and the generator for that template. Each factory
 * call returns a fresh object, so callers never share state through this class.
 */
package com.github.houbb.mysql.to.neo4j.support.config;

import com.github.houbb.mysql.to.neo4j.api.IMysqlToNeo4j;
import com.github.houbb.mysql.to.neo4j.api.IMysqlToNeo4jTemplate;
import com.github.houbb.mysql.to.neo4j.core.MysqlDefaultToNeo4jDefine;
import com.github.houbb.mysql.to.neo4j.support.template.MysqlDefaultToNeo4jDefineConf;

/**
 * 配置工具类
 */
public class MysqlConfigDefault {

    /**
     * 默认 mysql 转 neo4j 工具
     *
     * @return 转换工具
     */
    public static IMysqlToNeo4j mysqlToNeo4j() {
        return new MysqlDefaultToNeo4jDefine();
    }

    /**
     * 配置模板路径
     *
     * @return 模板路径
     */
    public static String configTemplatePath() {
        // This file name differs from the CDC JSON variant's, so the two variants use separate
        // templates.
        return "/mysql_default_neo4j_define_template.conf";
    }

    /**
     * 配置模板生成
     * @return 生成
     */
    public static IMysqlToNeo4jTemplate mysqlToNeo4jTemplate() {
        // The generator returned here matches the template named by `configTemplatePath`.
        return new MysqlDefaultToNeo4jDefineConf();
    }

}
