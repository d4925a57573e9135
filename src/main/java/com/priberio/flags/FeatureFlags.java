/*
 * Feature switch that always returns false, so ServerUrls.getBaseUrl never returns devUrl.
 */
package com.priberio.flags;

/**
 * 功能选项类
 *
 */
public final class FeatureFlags {

    public static boolean isEnabled() {
        return false;
    }
}
