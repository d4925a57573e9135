/*
 * Builds a DatabaseHelper from the given context and opens its writable SQLiteDatabase as soon as
 * an instance is constructed.
 */
package com.priberio.qccheck.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DbHolder {

    private static final String TAG = "h";

    private SQLiteDatabase database = null;
    private DatabaseHelper dbHelper = null;

    public DbHolder(Context context) {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
    }

}
