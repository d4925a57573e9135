/*
 * Submits session removal by username and the check-session refresh to TaskExecutor's fixed pool,
 * where they call the xmpp SessionManager. Both methods return at once, and two submitted tasks
 * may run at the same time or out of order.
 */
package com.priberio.qccheck.core.task;

import com.priberio.qccheck.core.executor.TaskExecutor;
import com.priberio.qccheck.xmpp.manager.SessionManager;

public class SessionTasks {
    private static SessionTasks instance;

    public static SessionTasks getInstance() {
        if (instance == null) {
            instance = new SessionTasks();
        }
        return instance;
    }

    public void removeSessionAsync(final String username) {
        TaskExecutor.getInstance().getFixedThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                SessionManager.getInstance().deleteSession(username);
            }
        });
    }

    public void refreshSessionsAsync() {
        TaskExecutor.getInstance().getFixedThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                SessionManager.getInstance().updateCheckSession();
            }
        });
    }
}
