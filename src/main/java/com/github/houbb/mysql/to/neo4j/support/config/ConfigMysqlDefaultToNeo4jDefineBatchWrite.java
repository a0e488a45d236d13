/*
 * Supplies the pieces for the batch-write variant of the default MySQL-to-Neo4j mode through
 * static factories: a new converter and template object per call, a template resource path, and a
 * fixed output directory.
 */
package com.github.houbb.mysql.to.neo4j.support.config;

import com.github.houbb.mysql.to.neo4j.api.IMysqlToNeo4j;
import com.github.houbb.mysql.to.neo4j.api.IMysqlToNeo4jTemplate;
import com.github.houbb.mysql.to.neo4j.core.MysqlDefaultToNeo4jDefineBatchWrite;
import com.github.houbb.mysql.to.neo4j.support.template.MysqlDefaultToNeo4jDefineConfBatchWrite;

public class ConfigMysqlDefaultToNeo4jDefineBatchWrite {

    public static IMysqlToNeo4j mysqlToNeo4j() {
        return new MysqlDefaultToNeo4jDefineBatchWrite();
    }

    public static String configTemplatePath() {
        return "/mysql_default_neo4j_define_template_batchwrite.conf";
    }

    public static IMysqlToNeo4jTemplate mysqlToNeo4jTemplate() {
        return new MysqlDefaultToNeo4jDefineConfBatchWrite();
    }

    /**
     * Returns a fixed Windows-style absolute directory that ends in a backslash separator.
     */
    public static String mysqlToNeo4jTemplateDir() {
        return "D:\\data\\mysqlToNeo4j\\template\\batchWrite\\";
    }

}
