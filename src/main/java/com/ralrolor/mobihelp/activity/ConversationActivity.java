package com.ralrolor.mobihelp.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.ralrolor.mobihelp.MobihelpUtil;
import com.ralrolor.mobihelp.R;

/** One ticket, from the extras the ticket list sends: ticket_id, ticket_desc, tickt_time. */
public class ConversationActivity extends AppCompatActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.mobihelp_activity_conversation);
    // The extras are read under exactly the keys listed above, tickt_time included, so the sender
    // must use the same spellings.
    setTitle(getString(R.string.mobihelp_activity_title_conversation, getIntent().getStringExtra("ticket_id")));
    MobihelpUtil.showHomeAsUp(this);
    ((TextView) findViewById(R.id.mobihelp_conversation_message)).setText(getIntent().getStringExtra("ticket_desc"));
    ((TextView) findViewById(R.id.mobihelp_conversation_time)).setText(getIntent().getStringExtra("tickt_time"));
  }
}
