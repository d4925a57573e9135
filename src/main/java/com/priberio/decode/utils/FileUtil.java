/*
 * Holds the three possible results of a path operation.
 */
package com.priberio.decode.utils;

public class FileUtil {
    public enum PathStatus {
        SUCCESS, EXITS, ERROR
    }
}
