/*
 * Stores one sign-in record per cloud service in the AccountTbl table of sync.db, with column
 * names taken from Tables. A single shared instance opens one writable connection on first use,
 * and every method works through it. Rows are looked up by the _service column: an insert first
 * deletes any row with the same service, and reads use the first matching row. DatabaseHelper
 * creates the table and rebuilds it on a version change.
 */
package com.mivavan.service.cloud.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivavan.service.cloud.AuthenHolder;

public class SyncDatabase extends Tables {
	private SQLiteDatabase mDb;
	private Context mContext;
	private DatabaseHelper mHelper;
	
	/**
	 * Created by the first getInstance call and kept from then on. The Context given to that first
	 * call is the one retained and used to open the database.
	 */
	private static SyncDatabase INSTANCE;
	
	private SyncDatabase(Context context) {
		mContext = context;
	}
	
	public static SyncDatabase getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new SyncDatabase(context);
			INSTANCE.open();
		}
		return INSTANCE;
	}
	
	public void open() {
		mHelper = new DatabaseHelper(mContext);
		// getWritableDatabase runs DatabaseHelper.onCreate or onUpgrade when the file is new or
		// its version differs.
		mDb = mHelper.getWritableDatabase();
	}
	
	public void insertAuthentication(AuthenHolder authentication) {
		// Deleting before inserting keeps at most one row per service name.
		mDb.delete("AccountTbl", "_service=?", new String[] {authentication.getServiceName()});
		mDb.insert("AccountTbl", null, AuthenHolder.toContentValues(authentication));
	}
	
	public AuthenHolder getAuthentication(String service) {
		String[] columns = new String[] {
			"_userId",
			"_userName",
			"_extra1",
			"_extra2",
			"_extra3",
		};
		String[] selection = new String[] {service};
		
		AuthenHolder holder = null;
		Cursor cursor = null;
		try {
			cursor = mDb.query("AccountTbl", columns, "_service=?", selection, null, null, null);
			// Only the first matching row is read; null is returned when there is none.
			if (cursor != null && cursor.moveToNext()) {
				holder = AuthenHolder.create(cursor, service);
			}
		} finally {
			tryClose(cursor);
		}
		
		return holder;
	}
	
	public void delete(String service) {
		String[] selection = new String[] {service};
		mDb.delete("AccountTbl", "_service=?", selection);
	}
	
	private static void tryClose(Cursor cursor) {
		if (cursor != null 
				&& !cursor.isClosed()) {
			cursor.close();
		}
	}
	
	public String getUsername(String service) {
		String[] columns = new String[] {
			"_userName",
		};
		String[] selection = new String[] {service};
		
		String result = null;
		Cursor cursor = null;
		// Unlike getAuthentication, this checks for an open database and returns null when there
		// is none.
		if (mDb != null) {
			try {
				cursor = mDb.query("AccountTbl", columns, "_service=?", selection, null, null, null);
				if (cursor != null && cursor.moveToNext()) {
					 result = cursor.getString(0);
				}
			} finally {
				tryClose(cursor);
			}
		}
		
		return result;
	}

	/** Opens the sync database, creating its account table. */
	public static class DatabaseHelper extends SQLiteOpenHelper {
		private static final String NAME = "sync.db";
		private static final int VERSION = 1;

		public DatabaseHelper(Context context) {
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
			// An upgrade drops the table, discarding every stored account, and then recreates it
			// empty.
			db.execSQL("DROP TABLE IF EXISTS " + Tables.ACCOUNT_TABLE);
			onCreate(db);
		}
	}
}
