/*
 * Runs each job of the builder against the shop database from ShopDb: first execute in all four
 * template modes, then the count, index, clear, shell and code generation jobs. After those come
 * the options they depend on (mergeEnable, jsonFormatTsMsEnable, enableColumnKeyRef, tableList)
 * and a table without a primary key. Most checks use the orders table, whose user_id refers to
 * user.id, and the two constants hold its shared node and relationship statements.
 */
package com.github.houbb.mysql.to.neo4j.bs;

import com.github.houbb.mysql.to.neo4j.api.MysqlToNeo4jResult;
import com.github.houbb.mysql.to.neo4j.constant.MigrateTemplateModeEnum;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Each job of MysqlToNeo4jBs against the shop database, then the options they rest on.
 */
public class MysqlToNeo4jBsTest {

    /**
     * Node statement for an orders row: MERGE on the id key, then SET of every column including
     * id; insert and update rows both use it.
     */
    private static final String ORDERS_MERGE = "MERGE (p:merge_orders {  id: $id  }) SET p.id = $id, "
            + "p.user_id = $user_id, p.amount = $amount, p.created_at = $created_at";

    /**
     * Relationship for orders.user_id referring to user.id: both end nodes are merged on the
     * referencing value, and the type joins table, column, target table and target column.
     */
    private static final String ORDERS_RELATION = "MERGE (from:merge_orders { user_id: $user_id }) "
            + "MERGE (to:merge_user { id: $user_id }) MERGE (from)-[:orders_user_id_to_user_id]->(to)";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static List<String> rowKinds(List<MysqlToNeo4jResult> results) {
        return results.stream().map(MysqlToNeo4jResult::getRowKind).collect(Collectors.toList());
    }

    /**
     * Values are Object so one helper builds JSON paths, Integer indexes and String indexes;
     * Map.equals compares values with equals, so 0 and "0" differ while insertion order does not
     * matter.
     */
    private static Map<String, Object> positions(Object id, Object userId, Object amount, Object createdAt) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", id);
        map.put("user_id", userId);
        map.put("amount", amount);
        map.put("created_at", createdAt);
        return map;
    }

    @Test
    public void executeCdcJson() {
        // Result keys are database-qualified table names in metadata order.
        Map<String, List<MysqlToNeo4jResult>> map = ShopDb.newBs().init().execute();
        assertEquals(Arrays.asList("shop.category", "shop.orders", "shop.user", "shop.user_profile", "shop.visit_log"),
                new ArrayList<>(map.keySet()));

        List<MysqlToNeo4jResult> orders = map.get("shop.orders");
        // Six results for orders: node insert, relationship insert, node delete, then three
        // UPDATE_AFTER rows, of which index 3 deletes the relationship and index 4 re-merges the
        // node; index 5 is not checked.
        assertEquals(Arrays.asList("INSERT", "INSERT", "DELETE", "UPDATE_AFTER", "UPDATE_AFTER", "UPDATE_AFTER"),
                rowKinds(orders));
        MysqlToNeo4jResult insert = orders.get(0);
        assertEquals(ORDERS_MERGE, insert.getQuery());
        assertEquals("merge.shop.orders", insert.getTableName());
        Map<String, Object> after = positions("$.after.id", "$.after.user_id", "$.after.amount", "$.after.created_at");
        // JSON mode reads every column from the after image and adds ts_ms at $.ts_ms.
        after.put("ts_ms", "$.ts_ms");
        assertEquals(after, insert.getQueryParamPosition());

        MysqlToNeo4jResult relation = orders.get(1);
        assertEquals(ORDERS_RELATION, relation.getQuery());
        assertEquals("relation", relation.getQueryType());
        assertEquals("user_id", relation.getQueryTypeExtra());

        MysqlToNeo4jResult delete = orders.get(2);
        assertEquals("MATCH (p:merge_orders) WHERE   p.id = $id   DETACH DELETE p", delete.getQuery());
        // A delete takes the key from the before image.
        assertEquals("$.before.id", delete.getQueryParamPosition().get("id"));
        assertEquals("MATCH (from:merge_orders { user_id: $user_id } )-[r:orders_user_id_to_user_id]->"
                + "(to:merge_user { id: $user_id } ) DELETE r", orders.get(3).getQuery());
        assertEquals(ORDERS_MERGE, orders.get(4).getQuery());
    }

    @Test
    public void executeCdcDefault() {
        Map<String, List<MysqlToNeo4jResult>> map = ShopDb.newBs()
                .migrateTemplateModeEnum(MigrateTemplateModeEnum.MYSQL_CDC_DEFAULT_TO_NEO4J_DEFINE)
                .init().execute();

        List<MysqlToNeo4jResult> orders = map.get("shop.orders");
        assertEquals(6, orders.size());
        assertEquals(ORDERS_MERGE, orders.get(0).getQuery());
        // Default CDC positions are Integer column indexes in table order, and the delete at index
        // 2 carries the same map as the insert.
        assertEquals(positions(0, 1, 2, 3), orders.get(0).getQueryParamPosition());
        assertEquals(positions(0, 1, 2, 3), orders.get(2).getQueryParamPosition());
    }

    @Test
    public void executeBatch() {
        Map<String, List<MysqlToNeo4jResult>> map = ShopDb.newBs()
                .migrateTemplateModeEnum(MigrateTemplateModeEnum.MYSQL_DEFAULT_TO_NEO4J_DEFINE)
                .init().execute();

        List<MysqlToNeo4jResult> orders = map.get("shop.orders");
        // Batch mode gives a single INSERT per table and no relationship rows.
        assertEquals(Collections.singletonList("INSERT"), rowKinds(orders));
        MysqlToNeo4jResult insert = orders.get(0);
        assertEquals("create(p:merge_orders {id: $id, user_id: $user_id, amount: $amount, created_at: $created_at})",
                insert.getQuery());
        assertEquals("SELECT id,user_id,amount,created_at FROM orders", insert.getSourceQuerySql());
        // Here the indexes are Strings, which this check tells apart from the Integers of CDC
        // default mode.
        assertEquals(positions("0", "1", "2", "3"), insert.getQueryParamPosition());
        assertEquals("merge.shop.orders", insert.getTableName());
    }

    @Test
    public void executeBatchWrite() {
        Map<String, List<MysqlToNeo4jResult>> map = ShopDb.newBs()
                .migrateTemplateModeEnum(MigrateTemplateModeEnum.MYSQL_DEFAULT_TO_NEO4J_DEFINE_BATCHWRITE)
                .init().execute();

        MysqlToNeo4jResult insert = map.get("shop.orders").get(0);
        // Batch write keeps the same source query but sets properties from each unwound row.
        assertEquals("unwind $batch as row create(p:merge_orders) set p.id = row.id, p.user_id = row.user_id, "
                + "p.amount = row.amount, p.created_at = row.created_at", insert.getQuery());
        assertEquals("SELECT id,user_id,amount,created_at FROM orders", insert.getSourceQuerySql());
    }

    @Test
    public void genSourceCount() {
        // Source counts use bare table names with no database prefix, each statement ending in ";
        // ".
        assertEquals(Arrays.asList("SELECT COUNT(*) FROM category; ", "SELECT COUNT(*) FROM orders; ",
                        "SELECT COUNT(*) FROM user; ", "SELECT COUNT(*) FROM user_profile; ",
                        "SELECT COUNT(*) FROM visit_log; "),
                ShopDb.newBs().init().genSourceCount());
    }

    @Test
    public void genTargetCount() {
        // Target labels carry the merge_ prefix even without tableNamePrefix set.
        assertEquals(Arrays.asList("MATCH (:merge_category) RETURN count(*); ", "MATCH (:merge_orders) RETURN count(*); ",
                        "MATCH (:merge_user) RETURN count(*); ", "MATCH (:merge_user_profile) RETURN count(*); ",
                        "MATCH (:merge_visit_log) RETURN count(*); "),
                ShopDb.newBs().init().genTargetCount());
    }

    @Test
    public void genTargetIndex() {
        // First comes one unique constraint per table on its key, which is user_id for
        // user_profile and id for visit_log without a primary key, then plain indexes for
        // foreign-key columns.
        assertEquals(Arrays.asList("CREATE CONSTRAINT ON (p:merge_category) ASSERT p.id IS UNIQUE; ",
                        "CREATE CONSTRAINT ON (p:merge_orders) ASSERT p.id IS UNIQUE; ",
                        "CREATE CONSTRAINT ON (p:merge_user) ASSERT p.id IS UNIQUE; ",
                        "CREATE CONSTRAINT ON (p:merge_user_profile) ASSERT p.user_id IS UNIQUE; ",
                        "CREATE CONSTRAINT ON (p:merge_visit_log) ASSERT p.id IS UNIQUE; ",
                        "CREATE INDEX FOR (p:merge_orders) ON (p.user_id);",
                        // user_profile.user_id has its constraint already: only the referenced user.code is added
                        "CREATE INDEX FOR (p:merge_user) ON (p.code);"),
                ShopDb.newBs().init().genTargetIndex());
    }

    @Test
    public void genTargetClear() {
        // All five relationship deletes come before the first node delete.
        assertEquals(Arrays.asList("MATCH (p:merge_category)-[r]-() DELETE r; ", "MATCH (p:merge_orders)-[r]-() DELETE r; ",
                        "MATCH (p:merge_user)-[r]-() DELETE r; ", "MATCH (p:merge_user_profile)-[r]-() DELETE r; ",
                        "MATCH (p:merge_visit_log)-[r]-() DELETE r; ",
                        "MATCH (p:merge_category) DELETE p; ", "MATCH (p:merge_orders) DELETE p; ",
                        "MATCH (p:merge_user) DELETE p; ", "MATCH (p:merge_user_profile) DELETE p; ",
                        "MATCH (p:merge_visit_log) DELETE p; "),
                ShopDb.newBs().tableNamePrefix("merge_").init().genTargetClear());
    }

    @Test
    public void executeShell() {
        MysqlToNeo4jBs bs = ShopDb.newBs().init();
        // Both %s take the same config base name; index 1 is orders, the second table.
        List<String> batch = bs.executeShellBatch("bin/start-sync.sh --config %s.conf > %s.log");
        assertEquals(5, batch.size());
        assertEquals("bin/start-sync.sh --config shop_orders_batch.conf > shop_orders_batch.log", batch.get(1));

        List<String> streaming = bs.executeShellStreaming("bin/start-sync.sh --config %s.conf");
        // Streaming commands use the _streaming name; index 2 is user.
        assertEquals("bin/start-sync.sh --config shop_user_streaming.conf", streaming.get(2));
    }

    @Test
    public void genCode() throws Exception {
        // genCode appends file names to the dir, so it must end in a separator; no init() is
        // called before it here.
        String dir = folder.getRoot().getAbsolutePath() + File.separator;
        ShopDb.newBs().genCode(dir, "com.example.entity");

        String orders = new String(Files.readAllBytes(new File(dir, "Orders.java").toPath()), StandardCharsets.UTF_8);
        assertTrue(orders.startsWith("package com.example.entity;"));
        // Exact layout: label from the sink name, @Id above the key, a blank line between fields,
        // column names unchanged, and types Long, BigDecimal and Date chosen by SQL type.
        assertTrue(orders.contains("@Node(\"merge_orders\")\npublic class Orders {\n\n    @Id\n    private Long id;\n\n"
                + "    private Long user_id;\n\n    private BigDecimal amount;\n\n    private Date created_at;\n}"));

        String visitLog = new String(Files.readAllBytes(new File(dir, "VisitLog.java").toPath()), StandardCharsets.UTF_8);
        assertTrue(visitLog.contains("public class VisitLog {"));
        assertTrue(visitLog.contains("    private String page;"));
        // visit_log has no primary key, so no field is marked @Id.
        assertFalse(visitLog.contains("@Id\n"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void databaseNamePrefixRejectsEmpty() {
        // The empty prefix is rejected when set, before init.
        ShopDb.newBs().databaseNamePrefix("");
    }

    @Test
    public void cdcJsonNodeStatementsFollowMergeAndTsMsOptions() {
        // Without merge, the insert at index 0 is a create that also stores ts_ms, and the update
        // at index 2 matches on id before setting.
        List<MysqlToNeo4jResult> created = ShopDb.newBs().mergeEnable(false).init().execute().get("shop.user");
        assertEquals("create(p:merge_user {id: $id, name: $name, code: $code, ts_ms: $ts_ms})", created.get(0).getQuery());
        assertEquals("MATCH (p:merge_user) WHERE   p.id = $id   SET p.id = $id, p.name = $name, p.code = $code, "
                + "p.ts_ms=$ts_ms", created.get(2).getQuery());

        List<MysqlToNeo4jResult> guarded = ShopDb.newBs().mergeEnable(false).jsonFormatTsMsEnable(true)
                .init().execute().get("shop.user");
        // With jsonFormatTsMsEnable, a delete or update only applies when the node's stored ts_ms
        // is older than the event's or missing, so an older event arriving late leaves newer data
        // in place.
        String guard = " AND (p.ts_ms < $ts_ms OR p.ts_ms IS NULL) ";
        assertEquals("MATCH (p:merge_user) WHERE   p.id = $id  " + guard + "DETACH DELETE p", guarded.get(1).getQuery());
        assertEquals("MATCH (p:merge_user) WHERE   p.id = $id  " + guard + "SET p.id = $id, p.name = $name, "
                + "p.code = $code, p.ts_ms=$ts_ms", guarded.get(2).getQuery());
    }

    @Test
    public void foreignKeysFollowKeyRefOptionAndSkipSelfReference() {
        MysqlToNeo4jBs bs = ShopDb.newBs().init();
        // category gives only its three node rows: the self-reference the test is named after
        // yields no relationship.
        assertEquals(Arrays.asList("INSERT", "DELETE", "UPDATE_AFTER"), rowKinds(bs.execute().get("shop.category")));

        // The same builder is changed and init() is called again before the next jobs.
        bs.enableColumnKeyRef(false).init();
        assertEquals(Arrays.asList("INSERT", "DELETE", "UPDATE_AFTER"), rowKinds(bs.execute().get("shop.orders")));
        // With key refs off, no foreign-key index is generated either.
        assertFalse(bs.genTargetIndex().stream().anyMatch(sql -> sql.startsWith("CREATE INDEX")));
    }

    @Test
    public void tableListFiltersTables() {
        // tableList takes bare names, yet the result key stays shop.orders.
        MysqlToNeo4jBs bs = ShopDb.newBs().tableList(Collections.singletonList("orders")).init();
        Map<String, List<MysqlToNeo4jResult>> map = bs.execute();
        assertEquals(Collections.singleton("shop.orders"), map.keySet());
        // The relationship to user is still built though user is outside the list.
        assertEquals(ORDERS_RELATION, map.get("shop.orders").get(1).getQuery());
        assertEquals(Collections.singletonList("SELECT COUNT(*) FROM orders; "), bs.genSourceCount());
    }

    @Test
    public void tableWithoutPrimaryKeyUsesId() {
        MysqlToNeo4jResult insert = ShopDb.newBs().init().execute().get("shop.visit_log").get(0);
        // Without a primary key the node is merged on id, while SET lists only visit_log's own
        // columns.
        assertEquals("MERGE (p:merge_visit_log {  id: $id  }) SET p.user_id = $user_id, p.page = $page, "
                + "p.visit_time = $visit_time", insert.getQuery());
    }

}
