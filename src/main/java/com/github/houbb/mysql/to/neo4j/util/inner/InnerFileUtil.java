package com.github.houbb.mysql.to.neo4j.util.inner;

import com.github.houbb.heaven.util.io.StreamUtil;

import java.io.IOException;
import java.io.InputStream;

public class InnerFileUtil {

    /**
     * 获取文件内容
     * @param path 路径
     * @return 内容
     */
    public static String getFileContent(String path) {
        // The path is resolved as a classpath resource relative to this class unless it starts
        // with "/". The stream is closed after reading.
        try(InputStream is = InnerFileUtil.class
                .getResourceAsStream(path)) {
            return StreamUtil.inputStreamToString(is);
        } catch (IOException ex) {
            // IO failures surface as unchecked exceptions, so callers need no throws clause.
            throw new RuntimeException(ex);
        }
    }

    /**
     * 获取批量任务文件
     * @param databaseName 数据库名称
     * @param tableName 表名称
     * @return 信息
     */
    public static String getBatchFile(String databaseName,
                                      String tableName) {
        String databaseTableName = databaseName+"."+tableName;
        // Every dot becomes an underscore. For example, "shop" and "user" give "shop_user_batch".
        return  databaseTableName.replace('.', '_') + "_batch";
    }

    /**
     * 获取流任务文件
     * @param databaseName 数据库名称
     * @param tableName 表名称
     * @return 信息
     */
    public static String getStreamingFile(String databaseName,
                                      String tableName) {
        String databaseTableName = databaseName+"."+tableName;
        return  databaseTableName.replace('.', '_') + "_streaming";
    }


    /**
     * 获取批量任务文件
     * @param databaseTableName 名称
     * @return 信息
     */
    public static String getBatchFile(String databaseTableName) {
        // A name already joined as "db.table" gives the same result as the two-argument form.
        return  databaseTableName.replace('.', '_') + "_batch";
    }

    /**
     * 获取流任务文件
     * @param databaseTableName 名称
     * @return 信息
     */
    public static String getStreamingFile(String databaseTableName) {
        return  databaseTableName.replace('.', '_') + "_streaming";
    }

}
