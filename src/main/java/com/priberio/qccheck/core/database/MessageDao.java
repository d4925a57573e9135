/*
 * Saves and reads chat messages in priberio_message for the current owner, and re-tags one
 * sender's messages as company chat. Message fields go to differently named columns: sendState to
 * _content_type, readState to _type, msgType to _state, subType to _read_state, contentType to
 * _duraction and fileName to _fileid. Both readers undo that mapping, so any change to it must be
 * made in insertMessage, queryMessages and refreshMessages together.
 */
package com.priberio.qccheck.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priberio.qccheck.config.AppGlobals;
import com.priberio.qccheck.modules.pojo.PribeRio_Message;

import java.util.ArrayList;

public class MessageDao {
    private static final String TAG = "e";

	
	private SQLiteDatabase db = null;
	private DatabaseHelper helper = null;

	/**
	 * Unlike FriendDao, opening is not guarded here, so a failure to open the database is thrown
	 * to the caller.
	 */
	public MessageDao(Context context) {
		helper = new DatabaseHelper(context);

		db = helper.getWritableDatabase();
	}
	
	//Insert chat information
	public boolean insertMessage(PribeRio_Message message){
			if (message == null) {
				return false;
			}
			ContentValues values = new ContentValues();

			// A null sender, receiver or body leaves that column out, so it is stored as NULL.
			if (message.sender != null) {
				values.put("_from", message.sender);
			}
			if (message.receiver != null) {
				values.put("_to", message.receiver);
			}
			
			if (message.body != null) {
				values.put("_body", message.body);
			}
			values.put("_content_type", message.sendState);
			values.put("_type", message.readState);
			values.put("_state", message.msgType);
			values.put("_read_state", message.subType);
			values.put("_time", message.createTime);
			values.put("_duraction", message.contentType);
			values.put("_fileid",message.fileName);
			values.put("_owner", AppGlobals.xmppUserId);
			// No _id is given, so SQLite assigns a new one; insert returns -1 on failure, which
			// becomes false.
			return db.insert("priberio_message", null, values) > 0;
	}

	
	//Query all chat information
	public  ArrayList<PribeRio_Message>  queryMessages(){
			ArrayList<PribeRio_Message> allmessages= new ArrayList<PribeRio_Message>();

			Cursor cursor = null;
			try {


			// Only rows owned by the current user are read; with no ORDER BY, their order is not
			// guaranteed.
			cursor = db.rawQuery(" select _id,_from,_to,_body,_type,_content_type,_fileid,_duraction,_state,_read_state,_time from priberio_message where _owner=?",
					new String[]{AppGlobals.xmppUserId});
			if (cursor != null){
				while (cursor.moveToNext()) {
					PribeRio_Message message = new PribeRio_Message();
					
					
					message.id = cursor.getInt(cursor.getColumnIndex("_id"));
					message.sender = cursor.getString(cursor.getColumnIndex("_from"));
					message.receiver = cursor.getString(cursor.getColumnIndex("_to"));
					message.body = cursor.getString(cursor.getColumnIndex("_body"));
					
					
					message.readState = cursor.getInt(cursor.getColumnIndex("_type"));

					message.sendState = cursor.getInt(cursor.getColumnIndex("_content_type"));
					message.msgType = cursor.getInt(cursor.getColumnIndex("_state"));
					message.contentType = cursor.getInt(cursor.getColumnIndex("_duraction"));
					message.fileName = cursor.getString(cursor.getColumnIndex("_fileid"));
					message.subType = cursor.getInt(cursor.getColumnIndex("_read_state"));
					message.createTime = cursor.getLong(cursor.getColumnIndex("_time"));
					allmessages.add(message);
					
				}
			}
				
			}catch (Exception e){
				// An exception stops the reading and the method returns the messages gathered so
				// far, so the list may be partial.
				e.printStackTrace();
				} finally {
					if (cursor != null)
						cursor.close();
				}
			
			return allmessages;
	}

	//Refresh chat information: delete the right and re-insert it
	public void refreshMessages(String username) {

		ArrayList<PribeRio_Message> allmessages = new ArrayList<PribeRio_Message>();

			Cursor cursor = null;
			try {
				// Selects messages sent by username to the current user whose _type holds
				// COMPANYINTERNALMSG's value, meaning messages stored with that readState.
				cursor = db
						.rawQuery(
								" select _id,_from,_to,_body,_type,_content_type,_fileid,_duraction,_state,_read_state,_time from priberio_message where _from=? and _to=? and _type=?",
								new String[] { username,
										AppGlobals.xmppUserId,
										String.valueOf(PribeRio_Message.Type.COMPANYINTERNALMSG.value) });

				// Read the matching messages and mark them as company chat
				if (cursor != null) {
					// Every match is read into the list before the delete loop starts, so no rows
					// are removed while this cursor is still being walked.
					while (cursor.moveToNext()) {
						PribeRio_Message message = new PribeRio_Message();
						message.id = cursor.getInt(cursor.getColumnIndex("_id"));
						message.sender = cursor.getString(cursor.getColumnIndex("_from"));
						message.receiver = cursor.getString(cursor.getColumnIndex("_to"));
						message.body = cursor.getString(cursor.getColumnIndex("_body"));

						message.sendState = cursor.getInt(cursor.getColumnIndex("_content_type"));
						message.msgType = cursor.getInt(cursor.getColumnIndex("_state"));
						message.contentType = cursor.getInt(cursor.getColumnIndex("_duraction"));
						message.fileName = cursor.getString(cursor.getColumnIndex("_fileid"));
						message.subType = cursor.getInt(cursor.getColumnIndex("_read_state"));
						message.createTime = cursor.getLong(cursor.getColumnIndex("_time"));

						// readState is written to _type, so this assignment is what changes the
						// stored row from COMPANYINTERNALMSG to COMPANYCHAT.
						message.readState = PribeRio_Message.Type.COMPANYCHAT.value;
						allmessages.add(message);
					}
					// get data from cache
					for (PribeRio_Message message : allmessages) {
						// Each pass deletes only this message's own row, by its id.
						long result = 0;
						try {
							result = db.delete("priberio_message", "_id=?",new String[] { String.valueOf(message.id) });
						}catch (Exception e){
							e.printStackTrace();
						}
						// delete successfully
						if (result > 0) {
							// updata message record
							ContentValues values = new ContentValues();
							// This is reached only when the delete removed the row; a failed
							// delete leaves the original row as it was.
							if (message.sender != null) {
								values.put("_from", message.sender);
							}
							if (message.receiver != null) {
								values.put("_to", message.receiver);
							}

							if (message.body != null) {
								values.put("_body", message.body);
							}

							values.put("_content_type",
									message.sendState);

							values.put("_type", message.readState);

							values.put("_state", message.msgType);
							values.put("_read_state", message.subType);
							values.put("_time", message.createTime);
							values.put("_duraction", message.contentType);
							values.put("_fileid", message.fileName);
							values.put("_owner", AppGlobals.xmppUserId);

							// The copy gets a fresh _id because none is put, so after a refresh
							// the message's id differs from the one read. For example, row 7 from
							// username with COMPANYINTERNALMSG in _type is deleted and comes back
							// under a new id with COMPANYCHAT in _type.
							db.insert("priberio_message", null, values);
						}
					}






				}
			}catch (Exception e){
				e.printStackTrace();
			}finally {
				if (cursor != null)
					cursor.close();
			}

	}


}
