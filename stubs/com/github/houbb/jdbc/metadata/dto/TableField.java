/*
 * Stand-in for the jdbc-metadata library's TableField: a column read from information_schema.
 */
package com.github.houbb.jdbc.metadata.dto;

public class TableField {

    private final String name;

    private final String dataType;

    private final boolean keyFlag;

    public TableField(String name, String dataType, boolean keyFlag) {
        this.name = name;
        this.dataType = dataType;
        this.keyFlag = keyFlag;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the column's SQL type, such as bigint or varchar
     */
    public String getDataType() {
        return dataType;
    }

    /**
     * @return whether the column is part of the primary key
     */
    public boolean isKeyFlag() {
        return keyFlag;
    }

}
