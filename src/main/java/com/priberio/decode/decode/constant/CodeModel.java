/*
 * Single-constant enum whose value repeats its own name, used as a handling mark.
 */
package com.priberio.decode.decode.constant;

/**
 * 码处理标记
 */
public enum CodeModel {
    /**
     * 复制码：已上报复制码，上传结果不再通知
     */
    CODECOPY_ERROR("CODECOPY_ERROR");

    public String value;

    CodeModel(String value) {
        this.value = value;
    }
}
