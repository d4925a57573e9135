/*
 * Opens and closes the database once so the schema is created or upgraded, then builds each DAO
 * into the shared StoragePaths fields.
 */
package com.priberio.qccheck.core.database;

import android.content.Context;

import com.priberio.qccheck.config.StoragePaths;

public class DatabaseInitializer {
  public static void init(Context context) {
      DatabaseHelper createDatabaseHelper = new DatabaseHelper(context);
      // Opening the database runs onCreate or onUpgrade before the DAOs below open it.
      createDatabaseHelper.getReadableDatabase().close();
      createDatabaseHelper.close();
      StoragePaths.friendDao = new FriendDao(context);
      StoragePaths.messageDao = new MessageDao(context);
      StoragePaths.sessionDao = new SessionDao(context);
      // dbHolder is set here too; every StoragePaths store is null until this runs.
      StoragePaths.dbHolder = new DbHolder(context);
      StoragePaths.newFriendDao = new NewFriendDao(context);
  }





}
