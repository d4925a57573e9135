/*
 * Stores, lists, updates and deletes new-friend records in SQLite, each row tagged with the
 * logged-in user id held in AppGlobals. The constructor opens one writable database, and every
 * method then works through it, so a failed open leaves later calls with a null database. After an
 * insert attempt, a status update or a delete that removed rows, the class reloads
 * AppGlobals.bingContents from queryFriends. This keeps that shared list matching the table in
 * newest-first order. queryFriends is the only read path, and the write methods depend on it for
 * that refresh.
 */
package com.priberio.qccheck.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priberio.qccheck.config.AppGlobals;
import com.priberio.qccheck.modules.pojo.BingContentList;

import java.util.ArrayList;

/**
 * Data access for the priberio_new_friends table. Every read and write is scoped to the row owner
 * AppGlobals.xmppUserId, and several writes refresh the shared AppGlobals.bingContents list.
 */
public class NewFriendDao {

    private static final String TAG = "f";

    private SQLiteDatabase database = null;
    private DatabaseHelper dbHelper = null;

    /**
     * Opening failures are caught and printed rather than thrown, which leaves database null for
     * every later call.
     */
    public NewFriendDao(Context context) {
        try {
            if (null == dbHelper) {
                dbHelper = new DatabaseHelper(context);
            }

            if (null == database) {
                database = dbHelper.getWritableDatabase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true only when insert yields a positive row id; a null friend returns false before
     * the database or the shared list is touched.
     */
    public boolean saveFriend(BingContentList friend) {
        ContentValues value = new ContentValues();

        if (null == friend) {
            return false;
        }

        // A null userName leaves _userName unset in the row instead of storing an explicit value.
        if (null != friend.userName) {
            value.put("_userName", friend.userName);
        }

        value.put("_status", friend.status);
        // The owner column is always the current AppGlobals.xmppUserId, not a field of friend.
        // queryFriends, updateStatus and deleteFriend all filter on that same value.
        value.put("_owner", AppGlobals.xmppUserId);
        value.put("_time", friend.time);
        // The flag is stored inverted: 0 means a contacts friend and 1 means not, matching how
        // queryFriends decodes it.
        if (friend.isContactsFriend) {
            value.put("_iscontactsfriend", 0);
        } else {
            value.put("_iscontactsfriend", 1);
        }

        boolean saved = false;
        try {
            // If the database is closed, no insert is tried and saved stays false, but the shared
            // list below is still reloaded.
            if (database.isOpen()) {
                saved = database.insert("priberio_new_friends", null, value) > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The cached list is reloaded whether or not the insert happened
        AppGlobals.bingContents.clear();
        AppGlobals.bingContents.addAll(queryFriends(AppGlobals.xmppUserId));
        return saved;
    }

    /**
     * Returns an empty list, never null, when nothing matches or the query throws. _time is
     * selected only for the ordering and is not copied into the result objects.
     */
    public ArrayList<BingContentList> queryFriends(String owner) {
        ArrayList<BingContentList> friends = new ArrayList<BingContentList>();
        String sql = " select _id,_username,_iscontactsfriend,_status, _time from priberio_new_friends where _owner=? order by _time desc ";
        Cursor cursor = null;

        try {
            cursor = database.rawQuery(sql, new String[]{owner});
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    BingContentList friend = new BingContentList();
                    friend.id = cursor.getInt(cursor.getColumnIndex("_id"));
                    friend.userName = cursor.getString(cursor.getColumnIndex("_username"));
                    // Example: a stored 0 yields isContactsFriend true, and any other value, such
                    // as 1, yields false.
                    if (cursor.getInt(cursor.getColumnIndex("_iscontactsfriend")) == 0) {
                        friend.isContactsFriend = true;
                    } else {
                        friend.isContactsFriend = false;
                    }
                    friend.status = cursor.getInt(cursor.getColumnIndex("_status"));

                    friends.add(friend);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return friends;
    }

    /**
     * Sets _status on every row of the current owner with this userName and returns true if at
     * least one row changed. The shared list is reloaded unconditionally, and a database exception
     * here is not caught, so it reaches the caller.
     */
    public boolean updateStatus(int status, String userName) {
        ContentValues value = new ContentValues();
        value.put("_status", status);
        long result = database.update("priberio_new_friends", value, "_owner=? and _username=?", new String[]{AppGlobals.xmppUserId, userName});
        AppGlobals.bingContents.clear();
        AppGlobals.bingContents.addAll(queryFriends(AppGlobals.xmppUserId));
        return result > 0;
    }

    /**
     * A failed delete is printed and leaves result at 0, so the method returns false. The shared
     * list is refreshed only when at least one row was actually removed.
     */
    public boolean deleteFriend(String userName) {
        long result = 0;
        try {
            result = database.delete("priberio_new_friends", "_username=? and _owner=?", new String[]{userName, AppGlobals.xmppUserId});
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(result>0){
            AppGlobals.bingContents.clear();
            AppGlobals.bingContents.addAll(queryFriends(AppGlobals.xmppUserId));
        }

        return result > 0;
    }
}
