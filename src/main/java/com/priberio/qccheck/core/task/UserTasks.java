/*
 * Reloads the logged-in user's own vCard on a pool thread, then passes its icon field to PreUtils
 * for AppGlobals.xmppUserId.
 */
package com.priberio.qccheck.core.task;

import com.priberio.qccheck.App;
import com.priberio.qccheck.config.AppGlobals;
import com.priberio.qccheck.core.executor.TaskExecutor;
import com.priberio.qccheck.modules.pojo.PribeRio_User;
import com.priberio.qccheck.util.PreUtils;
import com.priberio.qccheck.xmpp.manager.UserProfileService;

public class UserTasks {
    private static UserTasks instance;

    public static UserTasks getInstance() {
        if (instance == null) {
            instance = new UserTasks();
        }
        return instance;
    }

    public void refreshCurrentUserAsync() {
        TaskExecutor.getInstance().getFixedThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                UserProfileService.getInstance().loadOwnVCard();
                // Runs after loadOwnVCard on the same thread, so the icon is read from
                // AppGlobals.myVCard only once that call returns. The field key is the name of the
                // ICON enum constant.
                PreUtils.updateCurrentLoginUserInfoUserIcon(
                        App.instance,
                        AppGlobals.xmppUserId,
                        AppGlobals.myVCard.getField(PribeRio_User.Item.ICON.name()));
            }
        });
    }
}
