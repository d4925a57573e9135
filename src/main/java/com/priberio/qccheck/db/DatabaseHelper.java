/*
 * Creates and versions the local SQLite file priberio_app.db through Android's SQLiteOpenHelper,
 * and hands out one shared helper so every caller works on the same database. onCreate builds the
 * tables for cancellation, activation, transfer, sample and the B and C sample flows. Each flow
 * gets a main table, a details table of code values and a submit table, and one more table holds
 * codes per user. onUpgrade drops the tables it lists and runs onCreate again.
 */
package com.priberio.qccheck.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/*===================================================================
 *							数据库操作类
 * 简述:本类可以管理和访问本地数据库。数据库只创建一次，需要更改表结构时请提高版本号
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * volatile, so a thread that sees a non-null value in the unlocked check also sees the fully
     * built helper.
     */
    private static volatile DatabaseHelper instance = null;

    private DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    private DatabaseHelper(Context context) {
        // Version 2. SQLiteOpenHelper calls onCreate when the file does not exist and onUpgrade
        // when the stored version is lower, so raising this number is what triggers a schema
        // change.
        this(context, "priberio_app.db", null, 2);
    }

    public static DatabaseHelper getInstance(Context context) {
        // Checked again inside the lock so two threads that both saw null create only one helper;
        // the context from the first caller is the one kept.
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    instance = new DatabaseHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Runs once, when a new file is first opened. SQLiteOpenHelper runs it inside a transaction,
     * so a failing CREATE leaves no partial schema behind.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every table has an auto-incrementing fid key. Main and submit tables store date and
        // user_id, while details tables store date and code_value.
        String cancellation_sql = "CREATE TABLE cancellation(fid INTEGER PRIMARY KEY AUTOINCREMENT,date TEXT,user_id TEXT);";
        db.execSQL(cancellation_sql);

        String cancellation_details_sql = "CREATE TABLE cancellation_details(fid INTEGER PRIMARY KEY AUTOINCREMENT,date TEXT,code_value TEXT);";
        db.execSQL(cancellation_details_sql);

        String cancellation_wait_submit_sql = "CREATE TABLE cancellation_wait_submit(fid INTEGER PRIMARY KEY AUTOINCREMENT,date TEXT,user_id TEXT);";
        db.execSQL(cancellation_wait_submit_sql);

        String activate_sql = "CREATE TABLE activate(fid INTEGER PRIMARY KEY AUTOINCREMENT,date TEXT,user_id TEXT);";
        db.execSQL(activate_sql);

        String activate_details_sql = "CREATE TABLE activate_details(fid INTEGER PRIMARY KEY AUTOINCREMENT,date TEXT,code_value TEXT);";
        db.execSQL(activate_details_sql);

        String activate_wait_submit_sql = "CREATE TABLE activate_wait_submit(fid INTEGER PRIMARY KEY AUTOINCREMENT,date TEXT,user_id TEXT);";
        db.execSQL(activate_wait_submit_sql);

        // Holds one row per code value together with the user_id it belongs to; unlike the other
        // tables it has no date column.
        String priberio_sql = "CREATE TABLE priberio_code(fid INTEGER PRIMARY KEY AUTOINCREMENT,code_value TEXT,user_id TEXT);";
        db.execSQL(priberio_sql);

        //转储
        String transfer_order_sql = "CREATE TABLE transfer_order(fid INTEGER PRIMARY KEY AUTOINCREMENT,date TEXT,user_id TEXT);";
        db.execSQL(transfer_order_sql);

        String transfer_order_details_sql = "CREATE TABLE transfer_order_details(fid INTEGER PRIMARY KEY AUTOINCREMENT,date TEXT,code_value TEXT);";
        db.execSQL(transfer_order_details_sql);

        String transfer_order_submit_sql = "CREATE TABLE transfer_order_submit(fid INTEGER PRIMARY KEY AUTOINCREMENT,date TEXT,user_id TEXT);";
        db.execSQL(transfer_order_submit_sql);

        //样品
        String sample_order_sql = "CREATE TABLE sample_order(fid INTEGER PRIMARY KEY AUTOINCREMENT,date TEXT,user_id TEXT);";
        db.execSQL(sample_order_sql);

        String sample_order_details_sql = "CREATE TABLE sample_order_details(fid INTEGER PRIMARY KEY AUTOINCREMENT,date TEXT,code_value TEXT);";
        db.execSQL(sample_order_details_sql);

        String sample_order_details_submit = "CREATE TABLE sample_order_submit(fid INTEGER PRIMARY KEY AUTOINCREMENT,date TEXT,user_id TEXT);";
        db.execSQL(sample_order_details_submit);

        //转B样
        String trun_b_sample_order_sql = "CREATE TABLE trun_b_sample_order(fid INTEGER PRIMARY KEY AUTOINCREMENT,date TEXT,user_id TEXT);";
        db.execSQL(trun_b_sample_order_sql);

        String trun_b_order_details_sql = "CREATE TABLE trun_b_order_details(fid INTEGER PRIMARY KEY AUTOINCREMENT,date TEXT,code_value TEXT);";
        db.execSQL(trun_b_order_details_sql);

        String trun_b_order_details_submit = "CREATE TABLE trun_b_order_submit(fid INTEGER PRIMARY KEY AUTOINCREMENT,date TEXT,user_id TEXT);";
        db.execSQL(trun_b_order_details_submit);

        //转C样
        String trun_c_sample_order_sql = "CREATE TABLE trun_c_sample_order(fid INTEGER PRIMARY KEY AUTOINCREMENT,date TEXT,user_id TEXT);";
        db.execSQL(trun_c_sample_order_sql);

        String trun_c_order_details_sql = "CREATE TABLE trun_c_order_details(fid INTEGER PRIMARY KEY AUTOINCREMENT,date TEXT,code_value TEXT);";
        db.execSQL(trun_c_order_details_sql);

        String trun_c_order_details_submit = "CREATE TABLE trun_c_order_submit(fid INTEGER PRIMARY KEY AUTOINCREMENT,date TEXT,user_id TEXT);";
        db.execSQL(trun_c_order_details_submit);
    }

    /**
     * Runs when an existing file is older than version 2. The dropped tables lose all their rows
     * before onCreate builds the schema again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS cancellation");
        db.execSQL("DROP TABLE IF EXISTS cancellation_details");
        db.execSQL("DROP TABLE IF EXISTS cancellation_wait_submit");
        db.execSQL("DROP TABLE IF EXISTS activate");
        db.execSQL("DROP TABLE IF EXISTS activate_details");
        db.execSQL("DROP TABLE IF EXISTS activate_wait_submit");
        db.execSQL("DROP TABLE IF EXISTS transfer_order_submit");
        db.execSQL("DROP TABLE IF EXISTS transfer_order");
        db.execSQL("DROP TABLE IF EXISTS transfer_order_details");
        db.execSQL("DROP TABLE IF EXISTS priberio_code");
        onCreate(db);
    }

}
