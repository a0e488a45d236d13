/*
 * Supplies the pieces for the CDC default MySQL-to-Neo4j mode through static factories: a new
 * converter and a new template object on every call, a template resource path beginning with a
 * slash, and a fixed output directory.
 */
package com.github.houbb.mysql.to.neo4j.support.config;

import com.github.houbb.mysql.to.neo4j.api.IMysqlToNeo4j;
import com.github.houbb.mysql.to.neo4j.api.IMysqlToNeo4jTemplate;
import com.github.houbb.mysql.to.neo4j.core.MysqlCdcDefaultToNeo4jDefine;
import com.github.houbb.mysql.to.neo4j.support.template.MysqlCdcDefaultToNeo4jDefineConf;

public class ConfigMysqlCdcDefaultToNeo4jDefine {

    public static IMysqlToNeo4j mysqlToNeo4j() {
        return new MysqlCdcDefaultToNeo4jDefine();
    }

    public static String configTemplatePath() {
        return "/mysql_cdc_default_to_neo4j_define_template.conf";
    }

    public static IMysqlToNeo4jTemplate mysqlToNeo4jTemplate() {
        return new MysqlCdcDefaultToNeo4jDefineConf();
    }

    /**
     * Returns a fixed Windows-style absolute directory that ends in a backslash separator.
     */
    public static String mysqlToNeo4jTemplateDir() {
        return "D:\\data\\mysqlToNeo4j\\template\\streamingDefault\\";
    }

}
