/*
 * Enum pairing a DataX property type name with a database column type name for each constant.
 */
package com.github.houbb.mysql.to.neo4j.constant;

public enum DataxPropertyTypeEnum {
    ;

    private final String dataxType;

    private final String dbType;

    DataxPropertyTypeEnum(String dataxType, String dbType) {
        this.dataxType = dataxType;
        this.dbType = dbType;
    }

}
