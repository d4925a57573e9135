/*
 * Adds and removes rows in priberio_friends, stamping or filtering each row by the current
 * AppGlobals.xmppUserId as owner. Failures are printed and reported as false rather than thrown.
 */
package com.priberio.qccheck.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.priberio.qccheck.config.AppGlobals;
import com.priberio.qccheck.modules.pojo.PribeRio_Friends;

public class FriendDao {


		private static final String TAG = "d";

	
		private SQLiteDatabase db = null;

		private DatabaseHelper helper = null;


		public FriendDao(Context context) {
			// Exceptions here are only printed and leave db null; later calls then fail inside
			// their try blocks and return false.
			try {
				if (helper == null)
					helper = new DatabaseHelper(context);
				if (db == null)
					db = helper.getWritableDatabase();
			}catch (Exception e){
				e.printStackTrace();
			}

		}

	/**
	 * Insert contacts table
	 * @param friends
	 */

	public boolean insertFriend(PribeRio_Friends friends){

		ContentValues values = new ContentValues();
		if(friends==null){
			return false;
		}
		if(friends.username!=null){
			values.put("_username",friends.username);
		}

		if (friends.remark != null){
			values.put("_remark", friends.remark);
		}
		values.put("_owner", AppGlobals.xmppUserId);



		try {
			if (db.isOpen()) {

				// insert returns -1 on failure, for example when the (_username,_owner) pair
				// already exists, so only a positive row id counts as success.
				if ((db.insert("priberio_friends", null, values) > 0)) {
					return true;
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		// insert failed
		return false;
	}


	/*
	 * Delete a contact
	 */
	public boolean deleteFriend(String username) {
		long result = 0;
		try {
			// Removes the username only for the current owner; the result is the number of rows
			// deleted.
			result = db.delete("priberio_friends", "_username=? and _owner=?",new String[] {username, AppGlobals.xmppUserId});
		}catch (Exception e){
			e.printStackTrace();
		}
		return result > 0;
	}




}
