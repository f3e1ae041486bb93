package com.ralrolor.mobihelp.activity;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

/** A ticket opens its conversation. */
class TicketItemClickListener implements AdapterView.OnItemClickListener {
  private final TicketListActivity activity;

  TicketItemClickListener(TicketListActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The adapter's cursor is at the clicked row, and id is that row's _id.
    Cursor ticket = (Cursor) parent.getItemAtPosition(position);
    activity.openConversation(id, ticket.getString(ticket.getColumnIndexOrThrow("description")),
        TicketListAdapter.getTicketTime(activity, ticket));
  }
}
