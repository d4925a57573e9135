/*
 * Debug switch that always reports disabled, since isEnabled returns constant false.
 */
package com.priberio.decode.flags;

/**
 * 功能选项类
 *
 */
public final class DebugFlags {

    public static boolean isEnabled() {
        return false;
    }
}
