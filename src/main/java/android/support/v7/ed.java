package android.support.v7;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Mobihelp's ticket loader: the tickets kept on the phone, newest first. b() is when the list was
 * shown before, so the rows that came since can stand out. While started it loads again each time
 * a request is done (gj.ACTION_DONE).
 */
public class ed extends AsyncTaskLoader<Cursor> {
    public static final String TABLE = "tickets";
    private static SQLiteOpenHelper helper;
    private final long lastViewed;
    private BroadcastReceiver doneReceiver;

    public ed(Context context) {
        super(context);
        SharedPreferences prefs = context.getSharedPreferences(gd.NAME, Context.MODE_PRIVATE);
        lastViewed = prefs.getLong("tickets_last_viewed", 0);
        prefs.edit().putLong("tickets_last_viewed", System.currentTimeMillis()).commit();
    }

    public long b() {
        return lastViewed;
    }

    /** The tickets table: the desk's id (null until sent), the message, when it was written, whether it waits to be sent. */
    public static synchronized SQLiteDatabase a(Context context) {
        if (helper == null) {
            helper = new SQLiteOpenHelper(context.getApplicationContext(), "mobihelp.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, ticket_id TEXT, "
                            + "description TEXT, created INTEGER, pending INTEGER)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = a(getContext()).query(TABLE, null, null, null, null, null, "created DESC");
        cursor.getCount();
        return cursor;
    }

    @Override
    protected void onStartLoading() {
        if (doneReceiver == null) {
            doneReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onContentChanged();
                }
            };
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(doneReceiver, new IntentFilter(gj.ACTION_DONE));
        }
        forceLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        if (doneReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(doneReceiver);
            doneReceiver = null;
        }
    }
}
