package com.ralrolor.mobihelp.activity;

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

import com.ralrolor.mobihelp.MobihelpSettings;
import com.ralrolor.mobihelp.service.request.RequestAction;

/**
 * Mobihelp's ticket loader: the tickets kept on the phone, newest first. getLastViewed() is when the list was
 * shown before, so the rows that came since can stand out. While started it loads again each time
 * a request is done (RequestAction.ACTION_DONE).
 */
public class TicketLoader extends AsyncTaskLoader<Cursor> {
    public static final String TABLE = "tickets";
    private static SQLiteOpenHelper helper;
    private final long lastViewed;
    private BroadcastReceiver doneReceiver;

    public TicketLoader(Context context) {
        super(context);
        SharedPreferences prefs = context.getSharedPreferences(MobihelpSettings.NAME, Context.MODE_PRIVATE);
        // The previous visit is read before this visit's time overwrites it; the other way round,
        // every ticket would look already seen.
        lastViewed = prefs.getLong("tickets_last_viewed", 0);
        prefs.edit().putLong("tickets_last_viewed", System.currentTimeMillis()).commit();
    }

    public long getLastViewed() {
        return lastViewed;
    }

    /** The tickets table: the desk's id (null until sent), the message, when it was written, whether it waits to be sent. */
    public static synchronized SQLiteDatabase getDatabase(Context context) {
        // One helper per process, built on the application context so that no activity is held.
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
        // The screens and the service share this database; synchronized so two threads never build
        // two helpers.
        return helper.getWritableDatabase();
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = getDatabase(getContext()).query(TABLE, null, null, null, null, null, "created DESC");
        // Counting runs the query here on the background thread rather than later on the UI
        // thread.
        cursor.getCount();
        return cursor;
    }

    @Override
    protected void onStartLoading() {
        // Registered once while started; onReset unregisters it.
        if (doneReceiver == null) {
            doneReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Marks the content changed; while started, this starts a new load.
                    onContentChanged();
                }
            };
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(doneReceiver, new IntentFilter(RequestAction.ACTION_DONE));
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
