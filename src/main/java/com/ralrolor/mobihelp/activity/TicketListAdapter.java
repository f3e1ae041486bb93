package com.ralrolor.mobihelp.activity;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.ralrolor.mobihelp.R;

/**
 * Mobihelp's ticket list adapter: each ticket's message and time, in bold when it came after the
 * time given to setLastViewed(), marked while it waits to be sent.
 */
public class TicketListAdapter extends CursorAdapter {
    private long lastViewed;

    public TicketListAdapter(Context context, Cursor cursor, int flags, Long lastViewed) {
        super(context, cursor, flags);
        // No time given means 0, so every ticket shows as new.
        this.lastViewed = lastViewed == null ? 0 : lastViewed;
    }

    public void setLastViewed(long lastViewed) {
        this.lastViewed = lastViewed;
    }

    /** The ticket's time as the list shows it. */
    public static String getTicketTime(Context context, Cursor cursor) {
        long created = cursor.getLong(cursor.getColumnIndexOrThrow("created"));
        // Date and time in the user's locale formats, joined by a space.
        return DateFormat.getDateFormat(context).format(created) + " " + DateFormat.getTimeFormat(context).format(created);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView message = (TextView) view.findViewById(android.R.id.text1);
        TextView time = (TextView) view.findViewById(android.R.id.text2);
        message.setText(cursor.getString(cursor.getColumnIndexOrThrow("description")));
        // Strictly later: a ticket created at the very millisecond of lastViewed stays normal.
        boolean isNew = cursor.getLong(cursor.getColumnIndexOrThrow("created")) > lastViewed;
        message.setTypeface(null, isNew ? Typeface.BOLD : Typeface.NORMAL);
        String when = getTicketTime(context, cursor);
        // Any nonzero pending marks the row as waiting to be sent.
        if (cursor.getInt(cursor.getColumnIndexOrThrow("pending")) != 0) {
            when = when + " · " + context.getString(R.string.mobihelp_ticket_pending);
        }
        time.setText(when);
    }
}
