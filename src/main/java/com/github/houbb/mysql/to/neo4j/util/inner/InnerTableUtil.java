/*
 * Reads database metadata through JdbcMetadataBs, and each call builds a fresh reader from the
 * context's url, username, driver name and password. It supplies table structures, limited to the
 * configured table list when one is set. It also supplies foreign-key usages with self-references
 * removed, and sink table names formed by adding a prefix.
 */
package com.github.houbb.mysql.to.neo4j.util.inner;

import com.github.houbb.heaven.util.util.CollectionUtil;
import com.github.houbb.jdbc.metadata.bs.JdbcMetadataBs;
import com.github.houbb.jdbc.metadata.dto.KeyColumnUsageInfo;
import com.github.houbb.jdbc.metadata.dto.TableInfo;
import com.github.houbb.mysql.to.neo4j.api.MysqlToNeo4jContext;

import java.util.ArrayList;
import java.util.List;

public class InnerTableUtil {

    /**
     * 外键关联关系
     * @param context 上下文
     * @param includeTables 包含表信息
     * @return 结果
     */
    public static List<KeyColumnUsageInfo> getColumnRefUsage(MysqlToNeo4jContext context, List<String> includeTables) {
        List<KeyColumnUsageInfo> list = JdbcMetadataBs.newInstance()
                .url(context.getUrl())
                .username(context.getUsername())
                .driverName(context.getDriverName())
                .password(context.getPassword())
                .includes(includeTables)
                .getKeyColumnUsageList();

        List<KeyColumnUsageInfo> resultList = new ArrayList<>();
        // Table names are compared ignoring case, so a key from dept that references DEPT counts
        // as a self-reference and is skipped; the other usages keep their order.
        for(KeyColumnUsageInfo usageInfo : list) {
            // 跳过自己引用自己的外键
            if(usageInfo.getTableName().equalsIgnoreCase(usageInfo.getReferencedTableName())) {
                continue;
            }

            resultList.add(usageInfo);
        }

        return resultList;
    }

    /**
     * 获取表元数据信息
     * 1. 可以配置
     * @param context 上下文
     * @return 结果
     */
    public static List<TableInfo> getTableMetaList(MysqlToNeo4jContext context) {
        JdbcMetadataBs bs = JdbcMetadataBs.newInstance()
                .url(context.getUrl())
                .username(context.getUsername())
                .driverName(context.getDriverName())
                .password(context.getPassword());

        // 配置了表
        List<String> tableList = context.getTableList();
        // With no configured tables, no includes filter is set, so the reader's full table list is
        // returned.
        if(CollectionUtil.isNotEmpty(tableList)) {
            bs.includes(tableList);
        }

        return bs.getTableInfoList();
    }

    /**
     * 获取 sink 表名称
     * @param context 上下文
     * @param tableInfo 表
     * @return 结果
     */
    public static String getSinkTableName(MysqlToNeo4jContext context, TableInfo tableInfo) {
        return getSinkTableName(context, tableInfo.getName());
    }

    /**
     * 获取 sink 表名称
     * @param context 上下文
     * @param tableName 表名称
     * @return 结果
     */
    public static String getSinkTableName(MysqlToNeo4jContext context, String tableName) {
        // The prefix is joined directly, so prefix t_ and table user give t_user, and a null
        // prefix gives nulluser.
        return context.getTableNamePrefix() + tableName;
    }

}
