/*
 * Process-wide holder for one Context, shared through a lazily created singleton.
 */
package com.priberio.decode.utils;

import android.content.Context;

public class AppContext {
    private AppContext() {}
    /**
     * The holder idiom creates the instance on first getInstance call, with class-loading thread
     * safety.
     */
    private static class InstanceHolder {
        private static final AppContext INSTANCE=new AppContext();
    }
   public static AppContext getInstance() {
        return InstanceHolder.INSTANCE;
    }
    /**
     * Stays null until setContext is called.
     */
    private Context context;

    public void setContext(Context context) {
        this.context=context;
    }

    public Context getContext() {
        return context;
    }
}
