/*
 * Builds a MysqlToNeo4jBs whose url, username and password come from the classpath resource
 * shop-db.properties, reading the file again on every call.
 */
package com.github.houbb.mysql.to.neo4j.bs;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * A builder connected to the shop database, with settings from shop-db.properties.
 */
final class ShopDb {

    private ShopDb() {
    }

    static MysqlToNeo4jBs newBs() {
        Properties properties = new Properties();
        try (InputStream in = ShopDb.class.getResourceAsStream("/shop-db.properties")) {
            // If the resource is missing, the stream is null and load throws NullPointerException,
            // which the IOException handler below does not catch.
            properties.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return MysqlToNeo4jBs.newInstance()
                .url(properties.getProperty("url"))
                .username(properties.getProperty("username"))
                .password(properties.getProperty("password"));
    }

}
