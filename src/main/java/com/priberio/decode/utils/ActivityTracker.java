/*
 * Tracks the activity most recently created or resumed, through lifecycle callbacks that start
 * only once init registers the singleton with the Application. getTopActivity returns null before
 * any callback, after that activity is destroyed, or once it has been garbage collected.
 */
package com.priberio.decode.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * 记录当前处于最上层的Activity
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Weak so the process-wide tracker does not keep a finished activity in memory.
     */
    private WeakReference<Activity> topActivity;

    private ActivityTracker() {
    }

    private static class InstanceHolder {
        private static final ActivityTracker INSTANCE = new ActivityTracker();
    }

    public static ActivityTracker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * context 须为 Application
     */
    public void init(Context context) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
    }

    public Activity getTopActivity() {
        return topActivity == null ? null : topActivity.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Creation counts too, so an activity is tracked before its first resume.
        topActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        topActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only when the destroyed activity is the tracked one; destroying an activity
        // below it changes nothing.
        if (getTopActivity() == activity) {
            topActivity = null;
        }
    }
}
