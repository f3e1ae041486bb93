package com.ralrolor.mobihelp.activity;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ralrolor.mobihelp.MobihelpUtil;
import com.ralrolor.mobihelp.R;
import com.ralrolor.mobihelp.service.request.RequestSender;
import com.ralrolor.mobihelp.service.request.ServiceRequest;

/**
 * Contact us: the message becomes a new ticket, kept on the phone and sent to the desk, or queued
 * until the network comes back.
 */
public class FeedbackActivity extends AppCompatActivity {
  private EditText message;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.mobihelp_activity_feedback);
    MobihelpUtil.setTitle(this, R.string.mobihelp_activity_title_feedback);
    MobihelpUtil.showHomeAsUp(this);
    message = (EditText) findViewById(R.id.mobihelp_feedback_message);
    findViewById(R.id.mobihelp_feedback_send).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        send();
      }
    });
  }

  void send() {
    String text = message.getText().toString().trim();
    // Whitespace-only input counts as empty, and nothing is stored or sent.
    if (text.isEmpty()) {
      Toast.makeText(this, R.string.mobihelp_feedback_empty, Toast.LENGTH_SHORT).show();
      return;
    }
    ContentValues ticket = new ContentValues();
    ticket.put("description", text);
    ticket.put("created", System.currentTimeMillis());
    // Stored as pending first, so the ticket stays queued if the send fails or there is no
    // network.
    ticket.put("pending", 1);
    // The new row's id goes into the request, so the service sends just this row.
    long id = TicketLoader.getDatabase(this).insert(TicketLoader.TABLE, null, ticket);
    RequestSender.send(this, new ServiceRequest(ServiceRequest.CREATE_TICKET, id));
    // Only the toast depends on the network; the request is sent either way.
    Toast.makeText(this, MobihelpUtil.isNetworkAvailable(this, false) ? R.string.mobihelp_feedback_sent : R.string.mobihelp_feedback_queued,
        Toast.LENGTH_SHORT).show();
    finish();
  }
}
