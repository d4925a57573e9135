/*
 * Reads the current user's messages through StoragePaths.messageDao and deletes rows by sender
 * through its own lazily built DatabaseHelper, limiting deletion to rows owned by
 * AppGlobals.xmppUserId.
 */
package com.priberio.qccheck.config;

import android.database.sqlite.SQLiteDatabase;

import com.priberio.qccheck.App;
import com.priberio.qccheck.core.database.DatabaseHelper;
import com.priberio.qccheck.modules.pojo.PribeRio_Message;

import java.util.ArrayList;

/**
 * 消息记录：读取当前用户的消息，按发送者删除消息
 */
public class MessageRepository {

    private static DatabaseHelper helper = null;

    /**
     * Reads through messageDao, so DatabaseInitializer.init must have run.
     */
    public static ArrayList<PribeRio_Message> getMessages() {
        return StoragePaths.messageDao.queryMessages();
    }

    /**
     * Deletes the current owner's messages from the given sender.
     */
    public static synchronized void removeMessages(String sender) {
        try {
            // Created on first use and reused; the synchronized method keeps concurrent calls from
            // creating two helpers.
            if (helper == null)
                helper = new DatabaseHelper(App.getAppContext());
            SQLiteDatabase db = helper.getWritableDatabase();
            db.delete("priberio_message", "_from=? and _owner=?", new String[]{sender, AppGlobals.xmppUserId});
        } catch (Exception e) {
            // Failures, including a null sender or owner that SQLite cannot bind, are only
            // printed; the caller cannot tell.
            e.printStackTrace();
        }
    }
}
