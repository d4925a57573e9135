/*
 * Opens the shared database on demand and closes it when the last user is done, counting open
 * calls so that overlapping operations on different threads keep one handle alive. Each public
 * method opens the database, runs one insert, query or delete, and closes it in a finally block.
 * SQL errors are caught there, so callers get false or an empty list instead of an exception.
 */
package com.priberio.qccheck.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.priberio.qccheck.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/*===================================================================
 *							数据库访问类
 * 简述:按引用计数打开和关闭数据库。
 */
public class DatabaseManager {
    /**
     * Counts callers currently holding the database. The first caller opens it and the last one
     * closes it. Shared by all instances, as they share the helper's one database handle.
     */
    private static AtomicInteger openCount = new AtomicInteger();
    /**
     * Set by the first opener and reused by later callers while the count stays above zero.
     */
    private static SQLiteDatabase database;
    private final DatabaseHelper helper;

    public DatabaseManager() {
        helper = DatabaseHelper.getInstance(App.getAppContext());
    }

    private SQLiteDatabase openDatabase() {
        synchronized (DatabaseManager.class) {
        // Only the call that raises the count from 0 to 1 opens the database; a later call while
        // it is open just returns the same handle.
        if (openCount.incrementAndGet() == 1) {
            try {
                database = helper.getWritableDatabase();
            } catch (RuntimeException e) {
                // Undoes the increment when opening throws. The caller never reaches the finally
                // that would close, so without this the count would stay at 1 and no later call
                // would reopen the database.
                openCount.decrementAndGet();
                throw e;
            }
        }
        return database;
        }
    }

    //关闭数据库
    private void closeDatabase() {
        synchronized (DatabaseManager.class) {
        // Closes only when the count drops back to 0. For example, two overlapping queries move
        // the count 1, 2, then 1, 0, and only the second close shuts the handle.
        if (openCount.decrementAndGet() == 0) {
            database.close();
        }
        }
    }

    /**
     * 根据表名向指定的table添加值（values）
     * 返回boolean
     */
    public boolean insert(String table, ContentValues values) {
        boolean result = false;
        SQLiteDatabase db = openDatabase();
        try {
            //插入数据到数据库中，如果为-1则说明插入失败
            if (db.insert(table, null, values) != -1)
                result = true;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                closeDatabase();
        }
        return result;
    }

    /**
     * 执行查询语句，每行结果以列名-值的Map返回（空值记为""）
     */
    public synchronized List<Map<String, String>> query(String sql, String[] params) {
        List<Map<String, String>> list = new ArrayList<>();
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        Map<String, String> map = null;
        try {
            cursor = db.rawQuery(sql, params);
            int cols_len = cursor.getColumnCount();
            while (cursor.moveToNext()) {
                map = new HashMap<>();
                for (int i = 0; i < cols_len; i++) {
                    String cols_name = cursor.getColumnName(i);
                    // Each value is read as text. If two columns share a name, getColumnIndex
                    // finds the first of them and the map keeps one entry for that name.
                    String cols_values = cursor.getString(cursor.getColumnIndex(cols_name));
                    if (cols_values == null) {
                        cols_values = "";
                    }
                    map.put(cols_name, cols_values);
                }
                list.add(map);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                closeDatabase();
        }
        return list;
    }

    public synchronized ArrayList<String> queryCodeValues(String sql, String[] params) {
        ArrayList<String> list = new ArrayList<>();
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, params);
            int cols_len = cursor.getColumnCount();
            while (cursor.moveToNext()) {
                // The SQL must select a column named code_value; any other selected columns are
                // ignored.
                list.add(cursor.getString(cursor.getColumnIndex("code_value")));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                closeDatabase();
        }
        return list;
    }

    //根据table名、whereClause条件删除数据
    public synchronized boolean delete(String table, String whereClause, String[] whereArgs) {
        boolean result = false;
        SQLiteDatabase db = openDatabase();
        try {
            //根据表名和条件删除相关数据,如果>0，说明删除成功
            if (db.delete(table, whereClause, whereArgs) > 0)
                result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                closeDatabase();
        }
        return result;
    }
}
