/*
 * Callback told whether a reconnect attempt succeeded; it is invoked from the reconnect worker
 * thread.
 */
package com.priberio.qccheck.xmpp.listener;

public interface ReconnectCallback
{
    void onResult(boolean isSuccess);
}
