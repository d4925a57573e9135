/*
 * Enum of marker decode states, each tied to a digit string, with a linear lookup from text to
 * constant.
 */
package com.priberio.decode.code.model;

/**
 * 码标记中的识码状态，value为上传的counterfeit值
 */
public enum DecodeState {
    SUCCESS_0("0"),
    FAIL("1"),
    TOOBIG("2"),
    CODECOPY("3"),
    MODELERROR_01("4"),
    MODELERROR_02("5"),
    SUCCESS_6("6");

    private String value;

    DecodeState(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * 未知的状态返回null
     */
    public static DecodeState getDecodeState(String value) {
        for (DecodeState state : values()) {
            if (state.value.equals(value)) {
                return state;
            }
        }
        return null;
    }
}
