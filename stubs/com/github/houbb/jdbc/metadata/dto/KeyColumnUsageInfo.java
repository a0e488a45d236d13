/*
 * Stand-in for the jdbc-metadata library's KeyColumnUsageInfo: a foreign-key column and the column
 * it references.
 */
package com.github.houbb.jdbc.metadata.dto;

public class KeyColumnUsageInfo {

    private final String tableName;

    private final String columnName;

    private final String referencedTableName;

    private final String referencedColumnName;

    public KeyColumnUsageInfo(String tableName, String columnName,
                              String referencedTableName, String referencedColumnName) {
        this.tableName = tableName;
        this.columnName = columnName;
        this.referencedTableName = referencedTableName;
        this.referencedColumnName = referencedColumnName;
    }

    public String getTableName() {
        return tableName;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getReferencedTableName() {
        return referencedTableName;
    }

    public String getReferencedColumnName() {
        return referencedColumnName;
    }

}
