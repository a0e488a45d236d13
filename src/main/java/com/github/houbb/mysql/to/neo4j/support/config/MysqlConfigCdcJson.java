/*
 * Supplies the three pieces for the CDC JSON variant: the converter that turns MySQL input into
 * Neo4j statements, the path of its config template, and the generator for that template. Each
 * factory call builds a new instance rather than sharing one.
 */
package com.github.houbb.mysql.to.neo4j.support.config;

import com.github.houbb.mysql.to.neo4j.api.IMysqlToNeo4j;
import com.github.houbb.mysql.to.neo4j.api.IMysqlToNeo4jTemplate;
import com.github.houbb.mysql.to.neo4j.core.MysqlCdcJsonToNeo4jDefine;
import com.github.houbb.mysql.to.neo4j.support.template.MysqlCdcJsonToNeo4jDefineConf;

/**
 * 配置工具类
 */
public class MysqlConfigCdcJson {

    /**
     * cdc json 转换工具
     *
     * @return json 转换工具
     */
    public static IMysqlToNeo4j mysqlToNeo4j() {
        return new MysqlCdcJsonToNeo4jDefine();
    }

    /**
     * 配置模板路径
     *
     * @return 模板路径
     */
    public static String configTemplatePath() {
        // The path starts with a slash and names the template file used by this variant.
        return "/mysql_cdc_json_to_neo4j_define_template.conf";
    }

    /**
     * 配置模板生成
     * @return 生成
     */
    public static IMysqlToNeo4jTemplate mysqlToNeo4jTemplate() {
        // This pairs with `configTemplatePath`, since both refer to the same CDC JSON define
        // configuration.
        return new MysqlCdcJsonToNeo4jDefineConf();
    }

}
