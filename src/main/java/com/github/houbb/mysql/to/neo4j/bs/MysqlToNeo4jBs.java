/*
 * Collects connection, table and migration settings in a fluent builder, then hands one shared
 * context to pluggable strategy objects that produce conversion results, template text, count,
 * index and clear statements, shell command lists, or generated code. The chained setters only
 * store values. init copies them into a fresh MysqlToNeo4jContext, and the generation methods
 * after it read that context, so init must run first and must run again after any later setting
 * change. The template mode switch replaces four related settings at once, while genCode builds
 * its own context and neither reads nor replaces the one init made.
 */
package com.github.houbb.mysql.to.neo4j.bs;

import com.github.houbb.heaven.util.common.ArgUtil;
import com.github.houbb.mysql.to.neo4j.api.IMysqlToNeo4j;
import com.github.houbb.mysql.to.neo4j.api.IMysqlToNeo4jCodeGen;
import com.github.houbb.mysql.to.neo4j.api.IMysqlToNeo4jExecuteShell;
import com.github.houbb.mysql.to.neo4j.api.IMysqlToNeo4jSourceCount;
import com.github.houbb.mysql.to.neo4j.api.IMysqlToNeo4jTargetClear;
import com.github.houbb.mysql.to.neo4j.api.IMysqlToNeo4jTargetCount;
import com.github.houbb.mysql.to.neo4j.api.IMysqlToNeo4jTargetIndex;
import com.github.houbb.mysql.to.neo4j.api.IMysqlToNeo4jTemplate;
import com.github.houbb.mysql.to.neo4j.api.MysqlToNeo4jContext;
import com.github.houbb.mysql.to.neo4j.api.MysqlToNeo4jContextCodeGen;
import com.github.houbb.mysql.to.neo4j.api.MysqlToNeo4jResult;
import com.github.houbb.mysql.to.neo4j.constant.MigrateTemplateModeEnum;
import com.github.houbb.mysql.to.neo4j.support.clear.MysqlToNeo4jTargetClearRelationAndNode;
import com.github.houbb.mysql.to.neo4j.support.codegen.MysqlToNeo4jCodeGenNeo4jEntity;
import com.github.houbb.mysql.to.neo4j.support.config.ConfigMysqlCdcDefaultToNeo4jDefine;
import com.github.houbb.mysql.to.neo4j.support.config.ConfigMysqlCdcJsonToNeo4jDefine;
import com.github.houbb.mysql.to.neo4j.support.config.ConfigMysqlDefaultToNeo4jDefine;
import com.github.houbb.mysql.to.neo4j.support.config.ConfigMysqlDefaultToNeo4jDefineBatchWrite;
import com.github.houbb.mysql.to.neo4j.support.count.MysqlToNeo4jSourceCount;
import com.github.houbb.mysql.to.neo4j.support.count.MysqlToNeo4jTargetCount;
import com.github.houbb.mysql.to.neo4j.support.execute.MysqlToNeo4jExecuteShellBatch;
import com.github.houbb.mysql.to.neo4j.support.execute.MysqlToNeo4jExecuteShellStreaming;
import com.github.houbb.mysql.to.neo4j.support.index.MysqlToNeo4jTargetUkAndFkIndex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Bs 辅助类
 */
public class MysqlToNeo4jBs {

    /**
     * 驱动名称
     */
    private String driverName = "com.mysql.jdbc.Driver";

    /**
     * 用户名称
     */
    private String username = "root";

    /**
     * 用户密码
     */
    private String password = "123456";

    /**
     * 数据库连接
     */
    private String url = "jdbc:mysql://127.0.0.1:3306/test?useSSL=false&serverTimezone=Asia/Shanghai";

    /**
     * 目标数据库用户名
     */
    private String targetUsername = "neo4j";

    /**
     * 目标数据库密码
     */
    private String targetPassword = "12345678";

    /**
     * 目标数据库
     */
    private String targetDatabase = "neo4j";

    /**
     * neo4j 数据库地址
     */
    private String targetUri = "bolt://localhost:7687";

    /**
     * 需要处理的表列表
     */
    private List<String> tableList = new ArrayList<>();

    /**
     * 表名前缀
     */
    private String tableNamePrefix = "merge_";

    /**
     * 数据库名称前缀
     */
    private String databaseNamePrefix = "merge";

    /**
     * Neo4j 的语句
     */
    private IMysqlToNeo4j mysqlToNeo4j = ConfigMysqlCdcJsonToNeo4jDefine.mysqlToNeo4j();

    /**
     * 配置模板路径
     */
    private String configTemplatePath = ConfigMysqlCdcJsonToNeo4jDefine.configTemplatePath();

    /**
     * 模板语句构建
     */
    private IMysqlToNeo4jTemplate mysqlToNeo4jTemplate = ConfigMysqlCdcJsonToNeo4jDefine.mysqlToNeo4jTemplate();

    /**
     * 模板文件路径
     */
    private String mysqlToNeo4jTemplateDir = ConfigMysqlCdcJsonToNeo4jDefine.mysqlToNeo4jTemplateDir();

    /**
     * 源头数据表的统计
     */
    private IMysqlToNeo4jSourceCount mysqlToNeo4jSourceCount = new MysqlToNeo4jSourceCount();

    /**
     * 目标数据表的统计
     */
    private IMysqlToNeo4jTargetCount mysqlToNeo4jTargetCount = new MysqlToNeo4jTargetCount();

    /**
     * 目标数据表的索引
     */
    private IMysqlToNeo4jTargetIndex mysqlToNeo4jTargetIndex = new MysqlToNeo4jTargetUkAndFkIndex();

    /**
     * 目标数据表清空
     */
    private IMysqlToNeo4jTargetClear mysqlToNeo4jTargetClear = new MysqlToNeo4jTargetClearRelationAndNode();

    /**
     * 脚本执行器（批量）
     */
    private IMysqlToNeo4jExecuteShell mysqlToNeo4jExecuteShellBatch = new MysqlToNeo4jExecuteShellBatch();

    /**
     * 脚本执行器（流式）
     */
    private IMysqlToNeo4jExecuteShell mysqlToNeo4jExecuteShellStreaming = new MysqlToNeo4jExecuteShellStreaming();

    /**
     * 代码生成器
     */
    private IMysqlToNeo4jCodeGen mysqlToNeo4jCodeGen = new MysqlToNeo4jCodeGenNeo4jEntity();

    /**
     * 代码模板路径
     */
    private String codeTemplatePath = "/mysql_neo4j_entity_gen.template";

    /**
     * 单次最大批量操作
     */
    private int maxBatchSize = 100;

    /**
     * 合并语句
     */
    private boolean mergeEnable = true;

    /**
     * 是否生成一个完整的 cypher 脚本。
     */
    private boolean allInOneEnable = true;

    /**
     * 是否启用字段映射
     */
    private boolean enableColumnKeyRef = true;

    /**
     * json 时间戳是否启用毫秒单位
     */
    private boolean jsonFormatTsMsEnable = false;

    /**
     * 上下文
     */
    private MysqlToNeo4jContext context;

    /**
     * Each call returns a separate builder that starts from the field defaults, so settings never
     * carry over between instances.
     */
    public static MysqlToNeo4jBs newInstance() {
        return new MysqlToNeo4jBs();
    }

    /**
     * Read only by genCode; init does not copy this path into its context.
     */
    public MysqlToNeo4jBs codeTemplatePath(String codeTemplatePath) {
        this.codeTemplatePath = codeTemplatePath;
        return this;
    }

    /**
     * This generator is invoked only by genCode.
     */
    public MysqlToNeo4jBs mysqlToNeo4jCodeGen(IMysqlToNeo4jCodeGen mysqlToNeo4jCodeGen) {
        this.mysqlToNeo4jCodeGen = mysqlToNeo4jCodeGen;
        return this;
    }

    /**
     * Its clearSql output is what genTargetClear returns.
     */
    public MysqlToNeo4jBs mysqlToNeo4jTargetClear(IMysqlToNeo4jTargetClear mysqlToNeo4jTargetClear) {
        this.mysqlToNeo4jTargetClear = mysqlToNeo4jTargetClear;
        return this;
    }

    /**
     * The batch and streaming executors are held in separate fields so each can be replaced
     * without affecting the other.
     */
    public MysqlToNeo4jBs mysqlToNeo4jExecuteShellBatch(IMysqlToNeo4jExecuteShell mysqlToNeo4jExecuteShellBatch) {
        this.mysqlToNeo4jExecuteShellBatch = mysqlToNeo4jExecuteShellBatch;
        return this;
    }

    public MysqlToNeo4jBs mysqlToNeo4jExecuteShellStreaming(IMysqlToNeo4jExecuteShell mysqlToNeo4jExecuteShellStreaming) {
        this.mysqlToNeo4jExecuteShellStreaming = mysqlToNeo4jExecuteShellStreaming;
        return this;
    }

    public MysqlToNeo4jBs mysqlToNeo4jSourceCount(IMysqlToNeo4jSourceCount mysqlToNeo4jSourceCount) {
        this.mysqlToNeo4jSourceCount = mysqlToNeo4jSourceCount;
        return this;
    }

    public MysqlToNeo4jBs mysqlToNeo4jTargetCount(IMysqlToNeo4jTargetCount mysqlToNeo4jTargetCount) {
        this.mysqlToNeo4jTargetCount = mysqlToNeo4jTargetCount;
        return this;
    }

    public MysqlToNeo4jBs mysqlToNeo4jTargetIndex(IMysqlToNeo4jTargetIndex mysqlToNeo4jTargetIndex) {
        this.mysqlToNeo4jTargetIndex = mysqlToNeo4jTargetIndex;
        return this;
    }

    /**
     * A later migrateTemplateModeEnum call with a matching mode overwrites this choice, so set a
     * custom template after choosing the mode.
     */
    public MysqlToNeo4jBs mysqlToNeo4jTemplate(IMysqlToNeo4jTemplate mysqlToNeo4jTemplate) {
        ArgUtil.notNull(mysqlToNeo4jTemplate, "mysqlToNeo4jTemplate");
        this.mysqlToNeo4jTemplate = mysqlToNeo4jTemplate;
        return this;
    }

    /**
     * An empty value is refused by ArgUtil.notEmpty, while the table name prefix setter below
     * applies no such check.
     */
    public MysqlToNeo4jBs databaseNamePrefix(String databaseNamePrefix) {
        ArgUtil.notEmpty(databaseNamePrefix, "databaseNamePrefix");
        this.databaseNamePrefix = databaseNamePrefix;
        return this;
    }

    /**
     * Like the template setter, this is overwritten by a later mode switch that matches.
     */
    public MysqlToNeo4jBs mysqlToNeo4j(IMysqlToNeo4j mysqlToNeo4j) {
        ArgUtil.notNull(mysqlToNeo4j, "mysqlToNeo4j");
        this.mysqlToNeo4j = mysqlToNeo4j;
        return this;
    }

    /**
     * A later mode switch that matches overwrites this path, and init copies it into the context.
     */
    public MysqlToNeo4jBs configTemplatePath(String configTemplatePath) {
        ArgUtil.notEmpty(configTemplatePath, "configTemplatePath");
        this.configTemplatePath = configTemplatePath;
        return this;
    }

    /**
     * The source connection settings here take effect only when init or genCode next copies them
     * into a context.
     */
    public MysqlToNeo4jBs driverName(String driverName) {
        this.driverName = driverName;
        return this;
    }

    public MysqlToNeo4jBs username(String username) {
        this.username = username;
        return this;
    }

    public MysqlToNeo4jBs password(String password) {
        this.password = password;
        return this;
    }

    public MysqlToNeo4jBs url(String url) {
        this.url = url;
        return this;
    }

    /**
     * The caller's list object is stored as is, so changes the caller makes to it before init are
     * seen when init copies it.
     */
    public MysqlToNeo4jBs tableList(List<String> tableList) {
        this.tableList = tableList;
        return this;
    }

    public MysqlToNeo4jBs tableNamePrefix(String tableNamePrefix) {
        this.tableNamePrefix = tableNamePrefix;
        return this;
    }

    public MysqlToNeo4jBs mysqlToNeo4jTemplateDir(String mysqlToNeo4jTemplateDir) {
        this.mysqlToNeo4jTemplateDir = mysqlToNeo4jTemplateDir;
        return this;
    }

    /**
     * The Neo4j target settings are copied into the context in the same way as the source ones.
     */
    public MysqlToNeo4jBs targetUsername(String targetUsername) {
        this.targetUsername = targetUsername;
        return this;
    }

    public MysqlToNeo4jBs targetPassword(String targetPassword) {
        this.targetPassword = targetPassword;
        return this;
    }

    public MysqlToNeo4jBs targetDatabase(String targetDatabase) {
        this.targetDatabase = targetDatabase;
        return this;
    }

    public MysqlToNeo4jBs targetUri(String targetUri) {
        this.targetUri = targetUri;
        return this;
    }

    /**
     * Passed through to the context unchanged, with no range check here.
     */
    public MysqlToNeo4jBs maxBatchSize(int maxBatchSize) {
        this.maxBatchSize = maxBatchSize;
        return this;
    }

    /**
     * Each flag is only passed through to the context; what it changes depends on the strategy
     * objects that read it.
     */
    public MysqlToNeo4jBs mergeEnable(boolean mergeEnable) {
        this.mergeEnable = mergeEnable;
        return this;
    }

    public MysqlToNeo4jBs allInOneEnable(boolean allInOneEnable) {
        this.allInOneEnable = allInOneEnable;
        return this;
    }

    public MysqlToNeo4jBs enableColumnKeyRef(boolean enableColumnKeyRef) {
        this.enableColumnKeyRef = enableColumnKeyRef;
        return this;
    }

    /**
     * 设置模板类型
     * @param migrateTemplateModeEnum 模式类型
     * @return this
     */
    public MysqlToNeo4jBs migrateTemplateModeEnum(MigrateTemplateModeEnum migrateTemplateModeEnum) {
        // Each branch swaps the converter, template builder, config template path and template dir
        // together, so all four come from one config class. For example,
        // MYSQL_DEFAULT_TO_NEO4J_DEFINE takes all four from ConfigMysqlDefaultToNeo4jDefine. A
        // null or unmatched mode leaves every field unchanged.
        if(MigrateTemplateModeEnum.MYSQL_CDC_DEFAULT_TO_NEO4J_DEFINE.equals(migrateTemplateModeEnum)) {
            this.mysqlToNeo4jTemplate = ConfigMysqlCdcDefaultToNeo4jDefine.mysqlToNeo4jTemplate();
            this.mysqlToNeo4j = ConfigMysqlCdcDefaultToNeo4jDefine.mysqlToNeo4j();
            this.configTemplatePath = ConfigMysqlCdcDefaultToNeo4jDefine.configTemplatePath();
            this.mysqlToNeo4jTemplateDir = ConfigMysqlCdcDefaultToNeo4jDefine.mysqlToNeo4jTemplateDir();
        }

        // This branch restores the same four values the fields start with.
        if(MigrateTemplateModeEnum.MYSQL_CDC_JSON_TO_NEO4J_DEFINE.equals(migrateTemplateModeEnum)) {
            this.mysqlToNeo4jTemplate = ConfigMysqlCdcJsonToNeo4jDefine.mysqlToNeo4jTemplate();
            this.mysqlToNeo4j = ConfigMysqlCdcJsonToNeo4jDefine.mysqlToNeo4j();
            this.configTemplatePath = ConfigMysqlCdcJsonToNeo4jDefine.configTemplatePath();
            this.mysqlToNeo4jTemplateDir = ConfigMysqlCdcJsonToNeo4jDefine.mysqlToNeo4jTemplateDir();
        }

        if(MigrateTemplateModeEnum.MYSQL_DEFAULT_TO_NEO4J_DEFINE.equals(migrateTemplateModeEnum)) {
            this.mysqlToNeo4jTemplate = ConfigMysqlDefaultToNeo4jDefine.mysqlToNeo4jTemplate();
            this.mysqlToNeo4j = ConfigMysqlDefaultToNeo4jDefine.mysqlToNeo4j();
            this.configTemplatePath = ConfigMysqlDefaultToNeo4jDefine.configTemplatePath();
            this.mysqlToNeo4jTemplateDir = ConfigMysqlDefaultToNeo4jDefine.mysqlToNeo4jTemplateDir();
        }

        // This mode is distinct from the plain default mode and draws all four values from
        // ConfigMysqlDefaultToNeo4jDefineBatchWrite instead.
        if(MigrateTemplateModeEnum.MYSQL_DEFAULT_TO_NEO4J_DEFINE_BATCHWRITE.equals(migrateTemplateModeEnum)) {
            this.mysqlToNeo4jTemplate = ConfigMysqlDefaultToNeo4jDefineBatchWrite.mysqlToNeo4jTemplate();
            this.mysqlToNeo4j = ConfigMysqlDefaultToNeo4jDefineBatchWrite.mysqlToNeo4j();
            this.configTemplatePath = ConfigMysqlDefaultToNeo4jDefineBatchWrite.configTemplatePath();
            this.mysqlToNeo4jTemplateDir = ConfigMysqlDefaultToNeo4jDefineBatchWrite.mysqlToNeo4jTemplateDir();
        }


        // At most one branch can match, because each compares against a different constant.
        return this;
    }

    /**
     * 是否启用 json ts 毫秒
     * @param jsonFormatTsMsEnable 转换
     * @return this
     */
    public MysqlToNeo4jBs jsonFormatTsMsEnable(boolean jsonFormatTsMsEnable) {
        // Takes effect only in the context built by the next init or genCode.
        this.jsonFormatTsMsEnable = jsonFormatTsMsEnable;
        return this;
    }

    /**
     * 初始化
     * @return this
     */
    public MysqlToNeo4jBs init() {
        // A new context is built on each call, so a context made by an earlier init is never
        // modified afterwards.
        MysqlToNeo4jContext context = new MysqlToNeo4jContext();
        // Copies eighteen settings. The code template path and the strategy objects stay on the
        // builder.
        context.setTableList(tableList);
        context.setDriverName(driverName);
        context.setPassword(password);
        context.setUrl(url);
        context.setUsername(username);
        context.setTableNamePrefix(tableNamePrefix);
        context.setDatabaseNamePrefix(databaseNamePrefix);
        context.setConfigTemplatePath(configTemplatePath);
        context.setMysqlToNeo4jTemplateDir(mysqlToNeo4jTemplateDir);
        context.setTargetDatabase(targetDatabase);
        context.setTargetUri(targetUri);
        context.setTargetUsername(targetUsername);
        context.setTargetPassword(targetPassword);
        context.setMaxBatchSize(maxBatchSize);
        context.setMergeEnable(mergeEnable);
        context.setAllInOneEnable(allInOneEnable);
        context.setEnableColumnKeyRef(enableColumnKeyRef);
        context.setJsonFormatTsMsEnable(jsonFormatTsMsEnable);

        // Assigned last, replacing any earlier context. Every gen and execute method reads this
        // field, so before the first init they receive null.
        this.context = context;
        return this;
    }

    /**
     * 执行
     * @return 结果
     */
    public Map<String, List<MysqlToNeo4jResult>> execute() {
        // Runs the converter again on each call; the builder caches no result.
        return mysqlToNeo4j.gen(context);
    }

    /**
     * 生成
     * @return 结果
     */
    public String genTemplate() {
        // Generates the data map on every call. When a map from execute is already at hand, the
        // overload that takes it avoids a second gen run.
        Map<String, List<MysqlToNeo4jResult>> dataMap = execute();
        return genTemplate(dataMap);
    }

    /**
     * 生成
     * @param dataMap 实体信息 map
     * @return 结果
     */
    public String genTemplate(Map<String, List<MysqlToNeo4jResult>> dataMap) {
        // The map may come from execute or be built by the caller. The template builder receives
        // the same context the converter was given.
        return mysqlToNeo4jTemplate.template(context, dataMap);
    }

    /**
     * 生成源表个数统计
     * @return sql 语句列表
     */
    public List<String> genSourceCount() {
        // Source and target count statements are built from the same context, so both reflect the
        // settings of the last init.
        return mysqlToNeo4jSourceCount.countSql(context);
    }

    /**
     * 生成目标表个数统计
     * @return sql 语句列表
     */
    public List<String> genTargetCount() {
        return mysqlToNeo4jTargetCount.countSql(context);
    }

    /**
     * 生成目标表数据的索引
     * @return 脚本列表
     */
    public List<String> genTargetIndex() {
        // Returns the index statements built by the configured index strategy, without running
        // them.
        return mysqlToNeo4jTargetIndex.indexSql(context);
    }

    /**
     * 生成目标表数据的删除
     * @return 脚本列表
     */
    public List<String> genTargetClear() {
        // Returns the clear statements without running them here.
        return mysqlToNeo4jTargetClear.clearSql(context);
    }

    /**
     * 执行 shell 命令
     *
     * @param shellFormat 命令格式化语句
     * @return sql 语句列表
     */
    public List<String> executeShellBatch(final String shellFormat) {
        // The format string is passed through unchanged. Which commands come back depends on the
        // batch executor.
        return mysqlToNeo4jExecuteShellBatch.shellList(context, shellFormat);
    }

    /**
     * 执行 shell 命令
     *
     * @param shellFormat 命令格式化语句
     * @return sql 语句列表
     */
    public List<String> executeShellStreaming(final String shellFormat) {
        // Uses the same context as the batch variant and differs only in the executor object.
        return mysqlToNeo4jExecuteShellStreaming.shellList(context, shellFormat);
    }

    /**
     * 生成代码
     * @param targetCodeDir 生成代码目标路径
     * @param targetCodePackage 目标包名
     */
    public void genCode(final String targetCodeDir,
                        final String targetCodePackage) {
        // Builds a MysqlToNeo4jContextCodeGen without relying on init, so genCode works even if
        // init was never called and leaves this.context untouched.
        MysqlToNeo4jContextCodeGen context = new MysqlToNeo4jContextCodeGen();
        // These are the same eighteen copies init makes. A setting added to init must also be
        // copied here, or code generation will not see it.
        context.setTableList(tableList);
        context.setDriverName(driverName);
        context.setPassword(password);
        context.setUrl(url);
        context.setUsername(username);
        context.setTableNamePrefix(tableNamePrefix);
        context.setDatabaseNamePrefix(databaseNamePrefix);
        context.setConfigTemplatePath(configTemplatePath);
        context.setMysqlToNeo4jTemplateDir(mysqlToNeo4jTemplateDir);
        context.setTargetDatabase(targetDatabase);
        context.setTargetUri(targetUri);
        context.setTargetUsername(targetUsername);
        context.setTargetPassword(targetPassword);
        context.setMaxBatchSize(maxBatchSize);
        context.setMergeEnable(mergeEnable);
        context.setAllInOneEnable(allInOneEnable);
        context.setEnableColumnKeyRef(enableColumnKeyRef);
        context.setJsonFormatTsMsEnable(jsonFormatTsMsEnable);
        // This is the only place the code template path reaches a context.
        context.setCodeTemplatePath(codeTemplatePath);

        // The output directory and package come from the arguments rather than builder fields, so
        // each call can write to a different place.
        context.setTargetCodeDir(targetCodeDir);
        context.setTargetCodePackage(targetCodePackage);

        // The method returns nothing, so its only results are whatever the generator itself
        // produces.
        mysqlToNeo4jCodeGen.codeGen(context);
    }

}
