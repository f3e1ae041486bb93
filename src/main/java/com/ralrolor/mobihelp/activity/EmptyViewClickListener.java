package com.ralrolor.mobihelp.activity;

import android.view.View;

/** The empty ticket list opens the feedback screen. */
class EmptyViewClickListener implements View.OnClickListener {
  private final TicketListActivity activity;

  EmptyViewClickListener(TicketListActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    // A tap on the empty list's view starts a first ticket.
    activity.openFeedback();
  }
}
