/*
 * Each test runs genTemplate for one mode into a fresh temporary folder, checks the returned dir
 * and the number of files, then reads chosen files and checks lines filled from the shop schema
 * and the builder settings. CDC modes are run with allInOne both ways, giving one combined file
 * against five per-table files. The batch modes write five files even with allInOne true.
 */
package com.github.houbb.mysql.to.neo4j.bs;

import com.github.houbb.mysql.to.neo4j.constant.MigrateTemplateModeEnum;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * genTemplate in each mode: the job config files it writes, filled from the schema and settings.
 */
public class MysqlToNeo4jBsTemplateTest {

    /**
     * Every written file must contain this JDBC url line, as read checks.
     */
    private static final String URL_LINE = "url = \"jdbc:mysql://localhost:3306/shop?useSSL=false\"";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs genTemplate of the mode into a new folder and checks that it wrote the given number of files.
     */
    private File genTemplate(MysqlToNeo4jBs bs, MigrateTemplateModeEnum mode, boolean allInOne, int fileCount)
            throws IOException {
        // A new folder per call, so the count covers only this call's files.
        File dir = folder.newFolder();
        // The trailing separator is needed because file names are appended to the dir, and
        // genTemplate returns the dir string unchanged.
        String dirPath = dir.getAbsolutePath() + File.separator;
        String result = bs.migrateTemplateModeEnum(mode).mysqlToNeo4jTemplateDir(dirPath)
                .allInOneEnable(allInOne).init().genTemplate();
        assertEquals(dirPath, result);
        assertEquals(fileCount, dir.listFiles().length);
        return dir;
    }

    private File genTemplate(MigrateTemplateModeEnum mode, boolean allInOne, int fileCount) throws IOException {
        return genTemplate(ShopDb.newBs(), mode, allInOne, fileCount);
    }

    /**
     * Reads a written file, which must leave no placeholder unfilled.
     */
    private static String read(File file) throws IOException {
        String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // A leftover ${ means a placeholder the settings did not fill; the content is the failure
        // message, so the whole file is shown.
        assertFalse(content, content.contains("${"));
        assertTrue(content.contains(URL_LINE));
        return content;
    }

    @Test
    public void genTemplateCdcJson() throws IOException {
        File[] files = genTemplate(MigrateTemplateModeEnum.MYSQL_CDC_JSON_TO_NEO4J_DEFINE, true, 1).listFiles();
        // Only the prefix is fixed; the file name continues after it.
        assertTrue(files[0].getName().startsWith("allInOne-CDC-JSON-STREAMING-"));
        String all = read(files[0]);
        assertTrue(all.contains("job.name = \"allInOne-CDC-JSON-STREAMING\""));
        // Tables appear database-qualified and in metadata order.
        assertTrue(all.contains("tableNameList = [\"shop.category\", \"shop.orders\", \"shop.user\", "
                + "\"shop.user_profile\", \"shop.visit_log\"]"));
        assertTrue(all.contains("sourceTableName = \"allInOne-CDC-JSON-result\""));
        assertTrue(all.contains("query = \"MATCH (p:merge_orders) WHERE   p.id = $id   DETACH DELETE p\""));
        assertTrue(all.contains("queryTypeExtra = \"user_id\""));
        assertTrue(all.contains("ts_ms = \"$.ts_ms\""));

        File dir = genTemplate(MigrateTemplateModeEnum.MYSQL_CDC_JSON_TO_NEO4J_DEFINE, false, 5);
        String orders = read(new File(dir, "shop_orders_streaming.conf"));
        assertTrue(orders.contains("job.name = \"merge_shop.orders-STREAMING\""));
        assertTrue(orders.contains("tableNameList = [\"shop.orders\"]"));
        // Per-table JSON configs read the deleted row's key from the before image.
        assertTrue(orders.contains("id = \"$.before.id\""));
        // A per-table file names only its own table.
        assertFalse(orders.contains("shop.user\""));
    }

    @Test
    public void genTemplateCdcDefault() throws IOException {
        File[] files = genTemplate(MigrateTemplateModeEnum.MYSQL_CDC_DEFAULT_TO_NEO4J_DEFINE, true, 1).listFiles();
        assertTrue(files[0].getName().startsWith("allInOne-CDC-DEFAULT-STREAMING-"));
        String all = read(files[0]);
        assertTrue(all.contains("job.name = \"allInOne-CDC-DEFAULT-STREAMING\""));
        assertTrue(all.contains("query = \"MATCH (p:merge_user) WHERE   p.id = $id   DETACH DELETE p\""));

        File dir = genTemplate(MigrateTemplateModeEnum.MYSQL_CDC_DEFAULT_TO_NEO4J_DEFINE, false, 5);
        String orders = read(new File(dir, "shop_orders_streaming.conf"));
        assertTrue(orders.contains("job.name = \"merge_shop.orders-STREAMING\""));
        // The default CDC format maps columns to indexes, created_at being the fourth column, 3;
        // matching the line ending keeps 3 from matching a longer number such as 30.
        assertTrue(orders.contains("created_at = 3\r\n"));
    }

    @Test
    public void genTemplateBatch() throws IOException {
        File dir = genTemplate(MigrateTemplateModeEnum.MYSQL_DEFAULT_TO_NEO4J_DEFINE, true, 5);
        String orders = read(new File(dir, "shop_orders_batch.conf"));
        assertTrue(orders.contains("job.name = \"merge-shop-orders-BATCH\""));
        // Batch mode reads the source with a plain SELECT of every column in table order.
        assertTrue(orders.contains("querySql = \"SELECT id,user_id,amount,created_at FROM orders\""));
        assertTrue(orders.contains("sourceTableName = \"merge.shop.orders\""));
        assertTrue(orders.contains("query = \"create(p:merge_orders {id: $id, user_id: $user_id, "
                + "amount: $amount, created_at: $created_at})\""));
        assertTrue(orders.contains("created_at = 3\r\n"));
    }

    @Test
    public void genTemplateBatchWrite() throws IOException {
        // The builder given here carries maxBatchSize 500, which must reach the file.
        File dir = genTemplate(ShopDb.newBs().maxBatchSize(500),
                MigrateTemplateModeEnum.MYSQL_DEFAULT_TO_NEO4J_DEFINE_BATCHWRITE, true, 5);
        String orders = read(new File(dir, "shop_orders_batch.conf"));
        assertTrue(orders.contains("job.name = \"merge-shop-orders-BATCH\""));
        // The batch-write query unwinds a $batch list and sets each property from row.
        assertTrue(orders.contains("query = \"unwind $batch as row create(p:merge_orders) set p.id = row.id, "));
        assertTrue(orders.contains("maxBatchSize = 500\n"));
        assertTrue(orders.contains("user_id = 1\r\n"));
    }

}
