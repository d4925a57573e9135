/*
 * Persists chat sessions in the priberio_session table, storing peer ids, last message, unread
 * count, type, time and owner for each row. Writes copy each PribeRio_Session field into the
 * like-named underscore column, and reads map the columns back the same way. Deletes by peer or by
 * type call into SessionManager only when rows were removed, and deleteSessionsTo also reports to
 * the registered ResultCallback listeners. The two query methods build their WHERE clause from
 * whichever template fields are non-empty, bind those values as parameters and sort by _time,
 * newest first. rebindCompanySessions reuses this table to convert matching rows to the
 * company-chat type.
 */
package com.priberio.qccheck.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priberio.qccheck.config.AppGlobals;
import com.priberio.qccheck.modules.pojo.PribeRio_Message;
import com.priberio.qccheck.modules.pojo.PribeRio_Session;
import com.priberio.qccheck.util.log.Mylog;
import com.priberio.qccheck.xmpp.manager.SessionManager;

import java.util.ArrayList;

/**
 * Data access for the priberio_session table. Lookups and deletes by peer are scoped to
 * AppGlobals.xmppUserId, while querySessions, querySessionsMatching and rebindCompanySessions
 * take the owner from the session argument.
 */
public class SessionDao {

    private static final String TAG = "g";

    private SQLiteDatabase database = null;
    private DatabaseHelper dbHelper = null;
    /**
     * Receives onResult(0, to) from deleteSessionsTo; the list starts empty for each new instance.
     */
    private ArrayList<ResultCallback> listeners = new ArrayList<ResultCallback>();

    /**
     * Opening errors are not caught here, so a failure while getting the writable database
     * propagates to whoever constructs the DAO.
     */
    public SessionDao(Context context) {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Calls every callback synchronously, in list order, on the caller's thread; an exception
     * thrown by one callback skips the rest and reaches the caller.
     */
    private void notifyListeners(int result, String to) {
        for (ResultCallback callback : listeners) {
            callback.onResult(result, to);
        }
    }

    // 存储一个session
    public boolean saveSession(PribeRio_Session session) {
        if (null == session) {
            return false;
        }

        ContentValues value = new ContentValues();
        value.put("_name", session.name);
        value.put("_from", session.from);
        value.put("_to", session.to);
        value.put("_message", session.message);
        value.put("_unReadCount", session.unReadCount);
        value.put("_type", session.type);
        value.put("_time", session.time);
        value.put("_owner", session.owner);
        long result = 0;
        try {
            result = database.insert("priberio_session", null, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result > 0;
    }

    /**
     * Overwrites every stored column of the row whose _id equals session.id, so session.id must
     * come from a row read earlier, for example through findSession or querySessions. Returns true
     * only if such a row existed and was changed.
     */
    public boolean updateSession(PribeRio_Session session) {
        if (null == session) {
            return false;
        }

        ContentValues value = new ContentValues();
        value.put("_name", session.name);
        value.put("_from", session.from);
        value.put("_to", session.to);
        value.put("_message", session.message);
        value.put("_unReadCount", session.unReadCount);
        value.put("_type", session.type);
        value.put("_time", session.time);
        value.put("_owner", session.owner);
        long result = 0;
        try {
            result = database.update("priberio_session", value, "_id=? ", new String[]{session.id + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result > 0;
    }

    /**
     * Returns null if either id is null, nothing matches or the query throws. When several rows
     * match, each overwrites session in turn, so the last row the cursor yields is the one
     * returned.
     */
    public PribeRio_Session findSession(String from, String to) {
        if (null == from || null == to) {
            return null;
        }

        PribeRio_Session session = null;
        String sql = " select _id,_name,_from,_to,_message,_unReadCount,_type,_time,_owner from priberio_session where _from=? and _to=? and _owner=?";
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, new String[]{from, to, AppGlobals.xmppUserId});
            while (cursor.moveToNext()) {
                session = new PribeRio_Session();
                session.id = cursor.getInt(cursor.getColumnIndex("_id"));
                session.name = cursor.getString(cursor.getColumnIndex("_name"));
                session.from = cursor.getString(cursor.getColumnIndex("_from"));
                session.to = cursor.getString(cursor.getColumnIndex("_to"));
                session.message = cursor.getString(cursor.getColumnIndex("_message"));
                session.unReadCount = cursor.getInt(cursor.getColumnIndex("_unReadCount"));
                session.type = cursor.getInt(cursor.getColumnIndex("_type"));
                session.time = cursor.getLong(cursor.getColumnIndex("_time"));
                session.owner = cursor.getString(cursor.getColumnIndex("_owner"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return session;
    }

    /**
     * Removes every session with this peer for the current user. Listeners are told result 0 even
     * when nothing was deleted or the delete threw. SessionManager.updateUserSessions runs only if
     * at least one row was removed.
     */
    public Boolean deleteSessionsTo(String to) {
        if (null == to) {
            return false;
        }
        long result = 0;

        try {
            result = database.delete("priberio_session", "_to=? and _owner=?", new String[]{to, AppGlobals.xmppUserId}); // 只有相对应用户登录才能删除
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyListeners(0, to);
        Mylog.d(TAG, "fireListener(0, to);");

        boolean bool = result > 0;

        if (bool) {
            SessionManager.getInstance().updateUserSessions();
        }

        return bool;
    }

    /**
     * The int type is concatenated into the SQL text while the owner is bound as a parameter. Only
     * a positive delete count triggers SessionManager.updateCheckSession; a thrown error is
     * printed and returns false.
     */
    public Boolean deleteSessionsOfType(int type) {
        long result = 0;

        try {
            result = database.delete("priberio_session", "_type=" + type + " and _owner=?", new String[]{AppGlobals.xmppUserId});
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean bool = result > 0;

        if (bool) {
            SessionManager.getInstance().updateCheckSession();
        }

        return bool;
    }

    /**
     * Lists sessions matching the non-empty to, from and owner fields of the template, always
     * leaving out CHECKMSG sessions, newest first. The template's type field is not used, and a
     * null template gives an empty list.
     */
    public ArrayList<PribeRio_Session> querySessions(PribeRio_Session session) {
        ArrayList<PribeRio_Session> sessions = new ArrayList<PribeRio_Session>();
        if (null == session) {
            return sessions;
        }

        StringBuffer messagesSQL = new StringBuffer();
        StringBuffer messageSQLParams = new StringBuffer();
        ArrayList<String> args = new ArrayList<String>();
        messagesSQL
                .append(" select _id,_name,_from,_to,_message,_unReadCount,_type,_time,_owner from priberio_session where ");
        // Each optional condition appends its ? placeholder and its argument together, which keeps
        // args in the same order as the placeholders in the SQL.
        if (null != session.to && session.to.length() > 0) {
            messageSQLParams.append("  _to =?");
            args.add(session.to);
        }
        if (null != session.from && session.from.length() > 0) {
            if (messageSQLParams.length() > 0) {
                messageSQLParams.append(" and ");
            }
            messageSQLParams.append(" _from =? ");
            args.add(session.from);
        }

        // The type filter is always appended, so the WHERE clause is never empty even when to,
        // from and owner are all blank. Example: with only owner set, the clause becomes _type !=
        // the CHECKMSG value and _owner =?, and args holds just the owner.
        if (messageSQLParams.length() > 0) {
            messageSQLParams.append(" and ");
        }
        messageSQLParams.append(" _type !=" + PribeRio_Message.Type.CHECKMSG.value + " ");

        if (null != session.owner && session.owner.length() > 0) {
            if (messageSQLParams.length() > 0) {
                messageSQLParams.append(" and ");
            }
            messageSQLParams.append(" _owner =? ");
            args.add(session.owner);

        }

        messagesSQL.append(messageSQLParams.toString());
        messagesSQL.append(" order by _time desc");
        Cursor cursor = null;
        try {
            // A query error is printed, and whatever rows were already added to sessions are still
            // returned.
            cursor = database.rawQuery(messagesSQL.toString(), args.toArray(new String[0]));
            while (cursor.moveToNext()) {
                PribeRio_Session sessionTemp = new PribeRio_Session();
                sessionTemp.id = cursor.getInt(cursor.getColumnIndex("_id"));
                sessionTemp.name = cursor.getString(cursor.getColumnIndex("_name"));
                sessionTemp.from = cursor.getString(cursor.getColumnIndex("_from"));
                sessionTemp.to = cursor.getString(cursor.getColumnIndex("_to"));
                sessionTemp.message = cursor.getString(cursor.getColumnIndex("_message"));
                sessionTemp.unReadCount = cursor.getInt(cursor.getColumnIndex("_unReadCount"));
                sessionTemp.type = cursor.getInt(cursor.getColumnIndex("_type"));
                sessionTemp.time = cursor.getLong(cursor.getColumnIndex("_time"));
                sessionTemp.owner = cursor.getString(cursor.getColumnIndex("_owner"));
                sessions.add(sessionTemp);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return sessions;
    }

    // Re-stores the matching sessions as company chat sessions
    public void rebindCompanySessions(PribeRio_Session session) {
        ArrayList<PribeRio_Session> sessionimpBind = new ArrayList<PribeRio_Session>();
        if (null != session.to && session.to.length() > 0) {
            if (null != session.owner && session.owner.length() > 0) {
                Cursor cursor = null;
                try {
                    // type is turned into a string so that all three values can be bound as
                    // parameters.
                    String sql = " select _id,_name,_from,_to,_message,_unReadCount,_type,_time,_owner from priberio_session where _type=? and _to=? and _owner=?";
                    cursor = database.rawQuery(
                            sql,
                            new String[]{String.valueOf(session.type), session.to, session.owner});
                    while (cursor.moveToNext()) {
                        PribeRio_Session sessionTemp = new PribeRio_Session();
                        sessionTemp.id = cursor.getInt(cursor.getColumnIndex("_id"));
                        sessionTemp.name = cursor.getString(cursor.getColumnIndex("_name"));
                        sessionTemp.from = cursor.getString(cursor.getColumnIndex("_from"));
                        sessionTemp.to = cursor.getString(cursor.getColumnIndex("_to"));
                        sessionTemp.message = cursor.getString(cursor.getColumnIndex("_message"));
                        sessionTemp.unReadCount = cursor.getInt(cursor.getColumnIndex("_unReadCount"));
                        sessionTemp.time = cursor.getLong(cursor.getColumnIndex("_time"));
                        sessionTemp.owner = cursor.getString(cursor.getColumnIndex("_owner"));
                        // Only the type changes; every other column is copied unchanged from the
                        // stored row.
                        sessionTemp.type = PribeRio_Message.Type.COMPANYCHAT.value;
                        sessionimpBind.add(sessionTemp);
                    }
                    // More than one match is only logged; every match is still converted by the
                    // loop below.
                    if (sessionimpBind.size() > 1)
                        Mylog.e(TAG, "changeBindingCompanyInternalMessage()'s list.size()>1");

                    for (PribeRio_Session sessionExist : sessionimpBind) {
                        long result = 0;

                        try {
                            // This deletes only the row that was selected above, by its _id.
                            result = database.delete("priberio_session", "_id=?", new String[]{sessionExist.id + ""});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A row is re-inserted only if the delete removed something.
                        if (result > 0) {
                            ContentValues value = new ContentValues();
                            value.put("_name", sessionExist.name);
                            value.put("_from", sessionExist.from);
                            value.put("_to", sessionExist.to);
                            value.put("_message", sessionExist.message);
                            value.put("_unReadCount", sessionExist.unReadCount);
                            value.put("_type", sessionExist.type);
                            value.put("_time", sessionExist.time);
                            value.put("_owner", sessionExist.owner);
                            try {
                                result = database.insert("priberio_session", null, value);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The refresh runs once per converted row, so several matches trigger
                            // several SessionManager updates. If the insert throws, result still
                            // holds the positive delete count, so the refresh runs anyway.
                            if (result > 0) {
                                SessionManager.getInstance().updateUserSessions();
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (null != cursor) {
                        cursor.close();
                    }
                }
            } else {
                Mylog.e(TAG, "PribeRioSessionHelper:  null == session.owner && session.owner.length()<=0");
            }
        } else {
            Mylog.e(TAG, "PribeRioSessionHelper:  null == session.from && session.from.length()<=0");
        }
    }

    /**
     * Builds the same optional to, from and owner filters as querySessions, but keeps only
     * sessions whose _type equals session.type instead of excluding CHECKMSG. A null template
     * gives an empty list, and a query error returns the rows read so far.
     */
    public ArrayList<PribeRio_Session> querySessionsMatching(PribeRio_Session session) {
        ArrayList<PribeRio_Session> sessions = new ArrayList<PribeRio_Session>();
        if (null == session) {
            return sessions;
        }

        StringBuffer messagesSQL = new StringBuffer();
        StringBuffer messageSQLParams = new StringBuffer();
        ArrayList<String> args = new ArrayList<String>();
        messagesSQL
                .append(" select _id,_name,_from,_to,_message,_unReadCount,_type,_time,_owner from priberio_session where ");
        if (null != session.to && session.to.length() > 0) {
            messageSQLParams.append("  _to =?");
            args.add(session.to);
        }
        if (null != session.from && session.from.length() > 0) {
            if (messageSQLParams.length() > 0) {
                messageSQLParams.append(" and ");
            }
            messageSQLParams.append(" _from =? ");
            args.add(session.from);
        }

        if (messageSQLParams.length() > 0) {
            messageSQLParams.append(" and ");
        }
        // type is an int, so this condition is always present. Example: to "a", owner "u1" and
        // type 3 give _to =? and _type =3 and _owner =? with args [a, u1].
        messageSQLParams.append(" _type =" + session.type + " ");

        if (null != session.owner && session.owner.length() > 0) {
            if (messageSQLParams.length() > 0) {
                messageSQLParams.append(" and ");
            }
            messageSQLParams.append(" _owner =? ");
            args.add(session.owner);

        }

        messagesSQL.append(messageSQLParams.toString());
        messagesSQL.append(" order by _time desc");
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(messagesSQL.toString(), args.toArray(new String[0]));
            while (cursor.moveToNext()) {
                PribeRio_Session sessionTemp = new PribeRio_Session();
                sessionTemp.id = cursor.getInt(cursor.getColumnIndex("_id"));
                sessionTemp.name = cursor.getString(cursor.getColumnIndex("_name"));
                sessionTemp.from = cursor.getString(cursor.getColumnIndex("_from"));
                sessionTemp.to = cursor.getString(cursor.getColumnIndex("_to"));
                sessionTemp.message = cursor.getString(cursor.getColumnIndex("_message"));
                sessionTemp.unReadCount = cursor.getInt(cursor.getColumnIndex("_unReadCount"));
                sessionTemp.type = cursor.getInt(cursor.getColumnIndex("_type"));
                sessionTemp.time = cursor.getLong(cursor.getColumnIndex("_time"));
                sessionTemp.owner = cursor.getString(cursor.getColumnIndex("_owner"));
                sessions.add(sessionTemp);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return sessions;
    }

}
