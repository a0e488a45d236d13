/*
 * Builds one MysqlToNeo4jBs from the four command-line arguments, ending the chain with init(),
 * then runs each job on that same instance and prints its output. It prints execute() per table
 * key with each result's row kind and query, then the count, index and clear statement lists and
 * the two shell command lists. Last, genCode writes entity classes into the output directory.
 */
import com.github.houbb.mysql.to.neo4j.api.MysqlToNeo4jResult;
import com.github.houbb.mysql.to.neo4j.bs.MysqlToNeo4jBs;

import java.util.List;
import java.util.Map;

/**
 * Runs every job of MysqlToNeo4jBs against the shop schema (example/shop.sql) and prints what each
 * gives.
 *
 * Arguments: url user password outputDir (ending in a path separator).
 */
public class MysqlToNeo4jExample {

    public static void main(String[] args) {
        // Serves as both the template dir and the genCode target; file names are appended to it
        // directly, so it needs the trailing separator.
        String outputDir = args[3];
        MysqlToNeo4jBs bs = MysqlToNeo4jBs.newInstance()
                .url(args[0])
                .username(args[1])
                .password(args[2])
                .mysqlToNeo4jTemplateDir(outputDir)
                .init();

        System.out.println("== execute()");
        for (Map.Entry<String, List<MysqlToNeo4jResult>> entry : bs.execute().entrySet()) {
            System.out.println(entry.getKey());
            for (MysqlToNeo4jResult result : entry.getValue()) {
                System.out.println("  " + result.getRowKind() + ": " + result.getQuery());
            }
        }

        System.out.println("== genTemplate(): config files written to " + bs.genTemplate());
        print("genSourceCount()", bs.genSourceCount());
        print("genTargetCount()", bs.genTargetCount());
        print("genTargetIndex()", bs.genTargetIndex());
        print("genTargetClear()", bs.genTargetClear());
        // Each %s is filled per table with that table's config file name without extension, such
        // as shop_orders_batch.
        print("executeShellBatch(...)", bs.executeShellBatch("bin/start-sync.sh --config %s.conf"));
        print("executeShellStreaming(...)", bs.executeShellStreaming("bin/start-sync.sh --config %s.conf"));

        bs.genCode(outputDir, "com.example.shop.entity");
        System.out.println("== genCode(...): entity classes written to " + outputDir);
    }

    private static void print(String job, List<String> lines) {
        System.out.println("== " + job);
        for (String line : lines) {
            System.out.println("  " + line);
        }
    }

}
