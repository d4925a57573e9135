/*
 * Single-constant enum that maps the query code type to the marker value "0".
 */
package com.priberio.decode.code.model;

/**
 * 码标记中的防伪类型
 */
public enum AntiFakeType {
    /**
     * 查询码（溯源码）
     */
    SCAN("0");

    public String value;

    AntiFakeType(String value) {
        this.value = value;
    }
}
