/*
 * Stand-in for the jdbc-metadata library's TableInfo: a table read from information_schema.
 */
package com.github.houbb.jdbc.metadata.dto;

import java.util.List;

public class TableInfo {

    private final String databaseName;

    private final String name;

    private final List<TableField> fields;

    public TableInfo(String databaseName, String name, List<TableField> fields) {
        this.databaseName = databaseName;
        this.name = name;
        this.fields = fields;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getName() {
        return name;
    }

    /**
     * @return columns in ordinal order
     */
    public List<TableField> getFields() {
        return fields;
    }

}
