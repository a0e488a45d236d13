/*
 * Stand-in for the jdbc-metadata library's JdbcMetadataBs: reads the tables, columns and foreign
 * keys of the connection's current database (DATABASE()) from information_schema over JDBC.
 */
package com.github.houbb.jdbc.metadata.bs;

import com.github.houbb.jdbc.metadata.dto.KeyColumnUsageInfo;
import com.github.houbb.jdbc.metadata.dto.TableField;
import com.github.houbb.jdbc.metadata.dto.TableInfo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JdbcMetadataBs {

    private String url;

    private String username;

    private String password;

    private String driverName;

    private List<String> includes = Collections.emptyList();

    public static JdbcMetadataBs newInstance() {
        return new JdbcMetadataBs();
    }

    public JdbcMetadataBs url(String url) {
        this.url = url;
        return this;
    }

    public JdbcMetadataBs username(String username) {
        this.username = username;
        return this;
    }

    public JdbcMetadataBs password(String password) {
        this.password = password;
        return this;
    }

    public JdbcMetadataBs driverName(String driverName) {
        this.driverName = driverName;
        return this;
    }

    /**
     * @param includes table names to read; null or empty reads every table
     * @return this
     */
    public JdbcMetadataBs includes(List<String> includes) {
        this.includes = includes == null ? Collections.<String>emptyList() : includes;
        return this;
    }

    /**
     * @return base tables in name order, each with its columns in ordinal order
     */
    public List<TableInfo> getTableInfoList() {
        String sql = "SELECT TABLE_SCHEMA, TABLE_NAME FROM information_schema.TABLES"
                + " WHERE TABLE_SCHEMA = DATABASE() AND TABLE_TYPE = ?" + includeCondition()
                + " ORDER BY TABLE_NAME";
        String columnSql = "SELECT COLUMN_NAME, DATA_TYPE, COLUMN_KEY FROM information_schema.COLUMNS"
                + " WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ? ORDER BY ORDINAL_POSITION";
        try (Connection connection = connect();
             PreparedStatement statement = prepare(connection, sql, "BASE TABLE");
             ResultSet tables = statement.executeQuery();
             PreparedStatement columnStatement = connection.prepareStatement(columnSql)) {
            List<TableInfo> result = new ArrayList<>();
            while (tables.next()) {
                String tableName = tables.getString("TABLE_NAME");
                List<TableField> fields = new ArrayList<>();
                columnStatement.setString(1, tableName);
                try (ResultSet columns = columnStatement.executeQuery()) {
                    while (columns.next()) {
                        fields.add(new TableField(columns.getString("COLUMN_NAME"),
                                columns.getString("DATA_TYPE"),
                                "PRI".equals(columns.getString("COLUMN_KEY"))));
                    }
                }
                result.add(new TableInfo(tables.getString("TABLE_SCHEMA"), tableName, fields));
            }
            return result;
        } catch (SQLException e) {
            throw new IllegalStateException("Reading the table metadata failed", e);
        }
    }

    /**
     * @return the foreign-key columns of the included tables, with the columns they reference
     */
    public List<KeyColumnUsageInfo> getKeyColumnUsageList() {
        String sql = "SELECT TABLE_NAME, COLUMN_NAME, REFERENCED_TABLE_NAME, REFERENCED_COLUMN_NAME"
                + " FROM information_schema.KEY_COLUMN_USAGE"
                + " WHERE TABLE_SCHEMA = DATABASE() AND REFERENCED_TABLE_NAME IS NOT NULL" + includeCondition()
                + " ORDER BY TABLE_NAME, CONSTRAINT_NAME, ORDINAL_POSITION";
        try (Connection connection = connect();
             PreparedStatement statement = prepare(connection, sql);
             ResultSet rows = statement.executeQuery()) {
            List<KeyColumnUsageInfo> result = new ArrayList<>();
            while (rows.next()) {
                result.add(new KeyColumnUsageInfo(rows.getString("TABLE_NAME"), rows.getString("COLUMN_NAME"),
                        rows.getString("REFERENCED_TABLE_NAME"), rows.getString("REFERENCED_COLUMN_NAME")));
            }
            return result;
        } catch (SQLException e) {
            throw new IllegalStateException("Reading the foreign keys failed", e);
        }
    }

    private Connection connect() throws SQLException {
        try {
            Class.forName(driverName);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Driver class not found: " + driverName, e);
        }
        return DriverManager.getConnection(url, username, password);
    }

    private String includeCondition() {
        if (includes.isEmpty()) {
            return "";
        }
        return " AND TABLE_NAME IN (" + String.join(", ", Collections.nCopies(includes.size(), "?")) + ")";
    }

    /**
     * Binds the given values first, then the included table names.
     */
    private PreparedStatement prepare(Connection connection, String sql, String... values) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        int index = 1;
        for (String value : values) {
            statement.setString(index++, value);
        }
        for (String include : includes) {
            statement.setString(index++, include);
        }
        return statement;
    }

}
