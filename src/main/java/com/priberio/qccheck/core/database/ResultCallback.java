/*
 * Callback that receives an int id and a message string.
 */
package com.priberio.qccheck.core.database;

public interface ResultCallback {
    void onResult(int id, String msg);
}
