package com.priberio.qccheck.core.database;

import android.content.Context;

import com.priberio.qccheck.config.StoragePaths;

public class DatabaseInitializer {
  public static void init(Context context) {
      DatabaseHelper createDatabaseHelper = new DatabaseHelper(context);
      // Opening once forces create or upgrade to finish before the DAOs open their own helpers.
      createDatabaseHelper.getReadableDatabase().close();
      createDatabaseHelper.close();
      StoragePaths.scanConfig = new FriendDao(context);
      StoragePaths.scanHistory = new MessageDao(context);
      StoragePaths.uploadTask = new SessionDao(context);
      // cameraParams is set here too; every StoragePaths store is null until this runs.
      StoragePaths.cameraParams = new DbHolder(context);
      StoragePaths.deviceSettings = new FriendDao2(context);
  }





}
