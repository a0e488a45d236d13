/*
 * Plain mutable holder of the settings that the generators read: source connection and table
 * filter, label and database naming, template output dir, target connection, and the flags that
 * pick which statements are built. No setter checks or copies its argument, so a list given to
 * setTableList is kept by reference, and unset fields stay null, 0 or false. The clear and code
 * generators pass it to InnerTableUtil to get table metadata and sink label names.
 */
package com.github.houbb.mysql.to.neo4j.api;

import java.util.List;

/**
 * 上下文
 */
public class MysqlToNeo4jContext {

    /**
     * 需要处理的表列表
     */
    private List<String> tableList;

    /**
     * 驱动名称
     */
    private String driverName;

    /**
     * 数据库连接
     */
    private String url;

    /**
     * 用户名称
     */
    private String username;

    /**
     * 用户密码
     */
    private String password;

    /**
     * 表名前缀
     */
    private String tableNamePrefix;

    /**
     * 数据库名称前缀
     */
    private String databaseNamePrefix;

    /**
     * 自动识别的数据库名称
     */
    private String databaseNameAuto;

    /**
     * 配置模板路径
     */
    private String configTemplatePath;

    /**
     * 模板文件路径
     */
    private String mysqlToNeo4jTemplateDir;

    /**
     * neo4j 数据库地址
     */
    private String targetUri;

    /**
     * 目标数据库用户名
     */
    private String targetUsername;

    /**
     * 目标数据库密码
     */
    private String targetPassword;

    /**
     * 目标数据库
     */
    private String targetDatabase;

    /**
     * 单次最大批量操作
     */
    private int maxBatchSize;

    /**
     * 合并语句
     */
    private boolean mergeEnable;

    /**
     * 是否生成一个完整的 cyper 脚本
     */
    private boolean allInOneEnable;

    /**
     * 是否启用字段映射
     */
    private boolean enableColumnKeyRef;

    /**
     * json 时间戳是否启用毫秒单位
     */
    private boolean jsonFormatTsMsEnable;

    public List<String> getTableList() {
        return tableList;
    }

    /**
     * Takes bare table names such as orders; when set, execute and the count jobs cover only those
     * tables, while result keys stay database-qualified, as shop.orders.
     */
    public void setTableList(List<String> tableList) {
        this.tableList = tableList;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTableNamePrefix() {
        return tableNamePrefix;
    }

    /**
     * Prepended to the table name to form the node label, e.g. merge_ with table orders gives
     * merge_orders.
     */
    public void setTableNamePrefix(String tableNamePrefix) {
        this.tableNamePrefix = tableNamePrefix;
    }

    public String getDatabaseNamePrefix() {
        return databaseNamePrefix;
    }

    /**
     * The builder's databaseNamePrefix option throws IllegalArgumentException for an empty value;
     * this setter itself checks nothing.
     */
    public void setDatabaseNamePrefix(String databaseNamePrefix) {
        this.databaseNamePrefix = databaseNamePrefix;
    }

    public String getDatabaseNameAuto() {
        return databaseNameAuto;
    }

    public void setDatabaseNameAuto(String databaseNameAuto) {
        this.databaseNameAuto = databaseNameAuto;
    }

    public String getConfigTemplatePath() {
        return configTemplatePath;
    }

    public void setConfigTemplatePath(String configTemplatePath) {
        this.configTemplatePath = configTemplatePath;
    }

    public String getMysqlToNeo4jTemplateDir() {
        return mysqlToNeo4jTemplateDir;
    }

    /**
     * Config files are written here by appending file names, so the path must end in a separator.
     */
    public void setMysqlToNeo4jTemplateDir(String mysqlToNeo4jTemplateDir) {
        this.mysqlToNeo4jTemplateDir = mysqlToNeo4jTemplateDir;
    }

    public String getTargetUri() {
        return targetUri;
    }

    public void setTargetUri(String targetUri) {
        this.targetUri = targetUri;
    }

    public String getTargetUsername() {
        return targetUsername;
    }

    public void setTargetUsername(String targetUsername) {
        this.targetUsername = targetUsername;
    }

    public String getTargetPassword() {
        return targetPassword;
    }

    public void setTargetPassword(String targetPassword) {
        this.targetPassword = targetPassword;
    }

    public String getTargetDatabase() {
        return targetDatabase;
    }

    public void setTargetDatabase(String targetDatabase) {
        this.targetDatabase = targetDatabase;
    }

    public int getMaxBatchSize() {
        return maxBatchSize;
    }

    /**
     * Written into batch-write configs, e.g. 500 gives the line maxBatchSize = 500.
     */
    public void setMaxBatchSize(int maxBatchSize) {
        this.maxBatchSize = maxBatchSize;
    }

    public boolean isMergeEnable() {
        return mergeEnable;
    }

    /**
     * True gives MERGE node statements; false gives create for inserts and MATCH ... SET for
     * updates.
     */
    public void setMergeEnable(boolean mergeEnable) {
        this.mergeEnable = mergeEnable;
    }

    public boolean isAllInOneEnable() {
        return allInOneEnable;
    }

    /**
     * In the CDC modes true writes one config file for all tables and false one file per table;
     * the batch modes write one per table either way.
     */
    public void setAllInOneEnable(boolean allInOneEnable) {
        this.allInOneEnable = allInOneEnable;
    }

    public boolean isEnableColumnKeyRef() {
        return enableColumnKeyRef;
    }

    /**
     * False drops the foreign-key relationship rows from execute and the CREATE INDEX lines from
     * genTargetIndex.
     */
    public void setEnableColumnKeyRef(boolean enableColumnKeyRef) {
        this.enableColumnKeyRef = enableColumnKeyRef;
    }

    public boolean isJsonFormatTsMsEnable() {
        return jsonFormatTsMsEnable;
    }

    /**
     * True adds a guard so that a delete or update only touches a node whose stored ts_ms is older
     * than $ts_ms or missing.
     */
    public void setJsonFormatTsMsEnable(boolean jsonFormatTsMsEnable) {
        this.jsonFormatTsMsEnable = jsonFormatTsMsEnable;
    }
}
