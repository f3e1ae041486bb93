package com.mivavan.service.cloud.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Opens the sync database, creating its account table. */
public class SyncDatabase$DatabaseHelper extends SQLiteOpenHelper {
	private static final String NAME = "sync.db";
	private static final int VERSION = 1;

	public SyncDatabase$DatabaseHelper(Context context) {
		super(context, NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + Tables.ACCOUNT_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Tables.SERVICE + " TEXT, " + Tables.USER_ID + " TEXT, " + Tables.USER_NAME + " TEXT, "
				+ Tables.EXTRAS[0] + " TEXT, " + Tables.EXTRAS[1] + " TEXT, " + Tables.EXTRAS[2] + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + Tables.ACCOUNT_TABLE);
		onCreate(db);
	}
}
