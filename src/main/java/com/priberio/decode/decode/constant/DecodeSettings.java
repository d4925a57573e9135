package com.priberio.decode.decode.constant;

/**
 * 识码配置
 */
public class DecodeSettings {
    /**
     * debug mode
     */
    public static boolean debugMode;

    /**
     * decode mode
     */
    public static int decodeMode;
}
