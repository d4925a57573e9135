/*
 * Defines the app's SQLite schema and migrates it between versions. A fresh install runs onCreate,
 * which creates five tables, and each table has an _owner column. On upgrade, each existing table
 * is renamed with a _tmp suffix and the schema is created again. Each new table is then filled
 * from its temporary copy using only the columns both share, and the copy is dropped afterwards.
 */
package com.priberio.qccheck.core.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

	private final String TAG = DatabaseHelper.class.getSimpleName();
	private final String tempSuffix = "_tmp";
	/**
	 * backupTables fills this and restoreTables reads it back, so restoreTables must run after
	 * backupTables on the same instance.
	 */
	private String [] tableNames;
	public DatabaseHelper(Context context) {
		// This is schema version 3; raising this number makes the next open call onUpgrade.
		super(context,"priberio_qccheck_db.db", null, 3);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The UNIQUE pair lets one username appear under several owners but only once per owner,
		// so a repeated insert for the same owner fails.
		String friendTable = " create table priberio_friends (  _id INTEGER PRIMARY KEY"
				+" ,  _username varchar(50)  "+",  _remark varchar(50) "
				+",  _owner varchar(50)"+",  " +
				"UNIQUE (_username,_owner) " +
				" ) ";
		// Unlike the friends table, _username here is unique across all owners.
		String userTable="create table priberio_user (  _id INTEGER PRIMARY KEY,  _username varchar(50) UNIQUE" +
				", _usercontent text,  _owner varchar(50) "

				+" ) ";
		String messageTable = "create table priberio_message (  _id INTEGER PRIMARY KEY" +
				",  _from varchar(50)" +
				",  _to varchar(50)" +
				",  _body text"
				+",  _type int" +
				",  _content_type int" +
				",  _duraction int" +

				",  _fileid varchar(50)" +
				",  _state int"
				+ ", _read_state int, _time long , _owner varchar(50) ) ";

		String sessionTable="create table priberio_session ( "+" _id INTEGER PRIMARY KEY, " +
				" _name varchar(50)" +
				",  _from varchar(50),  _to varchar(50),  " +
				"_message text" +
				",  _unReadCount int,  _type int,  _time long , _owner varchar(50) ) ";

		String new_friendsTable=" create table priberio_new_friends (  _id INTEGER PRIMARY KEY, " +
				" _username varchar(50),  _iscontactsfriend int,  _status int,  _time varchar(50)" +
				",  _owner varchar(50) ) ";
		db.execSQL(friendTable);
		db.execSQL(userTable);
		db.execSQL(messageTable);
		db.execSQL(sessionTable);
		db.execSQL(new_friendsTable);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (newVersion > oldVersion) {
			backupTables(db);
			// This runs after the renames so the create statements do not collide with the old
			// table names, and before restoreTables, which needs the new tables to copy into.
			onCreate(db);
			restoreTables(db);
		}
	}

	//Backup tables
	private void backupTables(SQLiteDatabase db) {
		tableNames = queryTableNames(db);
		for (String tableName : tableNames) {
			if (tableName != null
					&& !tableName.equals("null")) {
				// determine whether it exists
				if (tableExists(db, tableName)) {
					// For example, priberio_user becomes priberio_user_tmp until copyTable drops it.
					String tempTableName = tableName + tempSuffix;
					// queryTableNames also lists views, but tableExists only matches type 'table',
					// so views are not renamed.
					db.execSQL("alter table " + tableName + " rename to "
							+ tempTableName);
				}
			}
		}
	}

	//Query all table names
	private String[] queryTableNames(SQLiteDatabase db) {
		String[] names = null;
		try {
			// Gathers table and view names from the main and temp schemas and leaves out names
			// matching %sqlite_%, which covers SQLite's own internal tables.
			String sql = "SELECT name FROM sqlite_master " + "WHERE type IN ('table','view') AND name NOT LIKE '%sqlite_%' "
					+ "UNION ALL " + "SELECT name FROM sqlite_temp_master "
					+ "WHERE type IN ('table','view') " + "ORDER BY 1";
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				cursor.moveToFirst();
				names = new String[cursor.getCount()];
				int i = 0;
				while (cursor.moveToNext()) {
					names[i] = cursor.getString(cursor
							.getColumnIndex("name"));
					i++;
				}
				cursor.close();
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return names;
	}

	//Determine if it exists
	private boolean tableExists(SQLiteDatabase db, String tableName) {
		if (tableName == null)
			return false;
		boolean result = false;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(
					"select count(*) from Sqlite_master  where type ='table' and name =? ",
					new String[]{tableName.trim()});
			if (cursor.moveToNext() && cursor.getInt(0) > 0) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	//Restore tables
	private void restoreTables(SQLiteDatabase db) {
		for (String tableName : tableNames) {
			if (tableName != null
					&& !tableName.equals("null")) {
				// If a name has no _tmp copy, copyTable's existence check fails, so nothing is
				// copied or dropped.
				String oldTableName = tableName + tempSuffix;
				// copy the data
				copyTable(db, oldTableName, tableName);
			}
		}
	}

	private void copyTable(SQLiteDatabase db, String sourceTable, String destTable) {
		ArrayList<String> sourceColumnds = getColumnNames(db, sourceTable);
		ArrayList<String> destColumns = getColumnNames(db, destTable);
		String columnStrings = "";
		// Keeps only destination columns that also exist in the source, so added columns are left
		// NULL and removed columns are discarded. For example, destination
		// _id,_username,_remark,_owner and source _id,_username,_owner give
		// "_id,_username,_owner," before the trailing comma is cut.
		for (String string : destColumns) {
			if (sourceColumnds.contains(string)) {
				columnStrings = columnStrings + string + ",";
			}
		}

		// Determine whether the old table exists
		if (tableExists(db, sourceTable)) {
			// With no shared columns nothing is inserted, but the old table is still dropped. A
			// destination that onCreate does not create has no columns and ends up here.
			if (!columnStrings.equals("")) {
				columnStrings = columnStrings.substring(0, columnStrings.length() - 1);
				String insertSql = "insert into "
						+ destTable
						+ " (" + columnStrings + ")   select  "
						+ columnStrings + "  from  " + sourceTable;
				db.execSQL(insertSql);
			}
			// delete the old table
			String dropSql = "DROP TABLE IF EXISTS " + sourceTable;
			db.execSQL(dropSql);
		}
	}

	private ArrayList<String> getColumnNames(SQLiteDatabase db, String tableName) {
		ArrayList<String> columnNames = new ArrayList<String>();
		Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")",
				null);
		if (cursor.moveToFirst()) {
			do {
				columnNames.add(cursor.getString(1));
			} while (cursor.moveToNext());
		}

		if (cursor != null) {
            try {
                cursor.close();
            }catch (Exception e){
                e.printStackTrace();
            }
		}
		return columnNames;
	}
}
