/*
 * Callback through which an implementer receives one boolean flag about list emptiness.
 */
package com.priberio.qccheck.util.UtilListener;

public interface OnPreYUtilsListener {
    void processListIsEmptyFlag(boolean flag);
}
