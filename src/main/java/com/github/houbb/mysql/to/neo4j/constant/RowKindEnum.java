/*
 * Kinds of change-data row events (insert, delete, and the row image after an update), each with
 * the string code stored on every generated result.
 */
package com.github.houbb.mysql.to.neo4j.constant;

/**
 * 类型
 */
public enum RowKindEnum {

    /**
     * 新增
     */
    INSERT("INSERT"),

    /**
     * 删除
     */
    DELETE("DELETE"),

    /**
     * 更新之后
     */
    UPDATE_AFTER("UPDATE_AFTER");

    private final String code;

    RowKindEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

}
