/*
 * Holds the three code-generation settings (output directory, target package and code template
 * path) on top of every setting the base context carries, so a code generator receives everything
 * in one object. The getters and setters store and return values exactly as given.
 */
package com.github.houbb.mysql.to.neo4j.api;

/**
 * 代码生成上下文
 */
public class MysqlToNeo4jContextCodeGen extends MysqlToNeo4jContext {

    /**
     * 生成代码目标路径
     */
    private String targetCodeDir;

    /**
     * 目标包名
     */
    private String targetCodePackage;

    /**
     * 代码模板路径
     */
    private String codeTemplatePath;

    /**
     * 获取生成代码目标路径
     *
     * @return 目标路径
     */
    public String getTargetCodeDir() {
        return targetCodeDir;
    }

    public void setTargetCodeDir(String targetCodeDir) {
        this.targetCodeDir = targetCodeDir;
    }

    public String getTargetCodePackage() {
        return targetCodePackage;
    }

    public void setTargetCodePackage(String targetCodePackage) {
        this.targetCodePackage = targetCodePackage;
    }

    public String getCodeTemplatePath() {
        return codeTemplatePath;
    }

    public void setCodeTemplatePath(String codeTemplatePath) {
        this.codeTemplatePath = codeTemplatePath;
    }
}
