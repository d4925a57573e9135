/*
 * Wraps LocalBroadcastManager as a process-wide singleton that registers receivers under a
 * caller-chosen name and sends in-app broadcasts with at most one extra. initialize must run
 * before register, unregister or send, because each of them uses the manager it stores. Receivers
 * are kept through weak references keyed by name, so unregister can find them by name without
 * keeping them alive.
 */
package com.priberio.qccheck.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class LocalBroadcastHelper {
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Weak references so a stored receiver, such as one belonging to a finished screen, can still
     * be collected; get() then returns null and unregister skips it.
     */
    private HashMap<String, WeakReference<BroadcastReceiver>> receivers = new HashMap<>();
    private static LocalBroadcastHelper sInstance;

    /**
     * Double-checked locking, so the lock is taken only while the instance is still null.
     */
    public static LocalBroadcastHelper getInstance() {
        if (sInstance == null) {
            synchronized (LocalBroadcastHelper.class) {
                if (sInstance == null) {
                    sInstance = new LocalBroadcastHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Must be called before any other method; otherwise mLocalBroadcastManager is null when those
     * methods use it.
     */
    public void initialize(Context context) {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    public void register(BroadcastReceiver receiver, String activityName, String... actions) {
        // A second register under the same name unregisters the earlier receiver and replaces the
        // stored entry.
        WeakReference<BroadcastReceiver> previous = receivers.put(activityName, new WeakReference<>(receiver));
        if (previous != null) {
            BroadcastReceiver previousReceiver = previous.get();
            // Re-registering the same receiver object does not unregister it first, so it is
            // registered again with the new filter.
            if (previousReceiver != null && previousReceiver != receiver) {
                mLocalBroadcastManager.unregisterReceiver(previousReceiver);
            }
        }
        IntentFilter filter = new IntentFilter();
        // With no actions the filter stays empty and the receiver matches no broadcast sent by
        // these send methods, since each of them sets an action.
        if (actions.length > 0) {
            for (String action : actions) {
                filter.addAction(action);
            }
        }
        //注册广播
        mLocalBroadcastManager.registerReceiver(receiver, filter);
    }

    /**
     * The map entry is kept after unregistering, so a later register under the same name still
     * sees and checks it.
     */
    public void unregister(String activityName) {
        WeakReference<BroadcastReceiver> broadcastReceiverWeakReference = receivers.get(activityName);
        if (broadcastReceiverWeakReference != null) {
            BroadcastReceiver receiver = broadcastReceiverWeakReference.get();
            if (receiver != null) {
                mLocalBroadcastManager.unregisterReceiver(receiver);
            }
        }
    }

    public void send(String action) {
        Intent intent = new Intent(action);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    /**
     * The send overloads differ only in the type of the single extra put under the given key.
     */
    public void send(String action, String extra, int data) {
        Intent intent = new Intent(action);
        intent.putExtra(extra, data);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    public void send(String action, String extra, String data) {
        Intent intent = new Intent(action);
        intent.putExtra(extra, data);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    public void send(String action, String extra, boolean data) {
        Intent intent = new Intent(action);
        intent.putExtra(extra, data);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Source-retention holders for the shared action and extra strings; the annotations themselves
     * are not kept at runtime, while the constants can be used as plain strings.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ACTIONS {
        String ACTION_BLUE_TOOTH_SCAN = "ACTION_BLUE_TOOTH_SCAN_RESULT";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface EXTRAS {
        String EXTRA_BLUE_TOOTH_SCAN_RESULT = "EXTRA_BLUE_TOOTH_SCAN_RESULT";
    }
}
