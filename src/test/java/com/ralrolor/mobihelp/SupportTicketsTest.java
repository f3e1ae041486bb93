package com.ralrolor.mobihelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ralrolor.mobihelp.activity.ConversationActivity;
import com.ralrolor.mobihelp.activity.FeedbackActivity;
import com.ralrolor.mobihelp.activity.TicketListActivity;
import com.ralrolor.mobihelp.service.MobihelpService;
import com.welrevan.RootCleaner.Ui;

import desk.DeskServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test runs against a local DeskServer whose app id and secret match those written to
 * mobihelp_settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportTicketsTest {
	private Application context;
	private DeskServer desk;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		desk = new DeskServer("app-1", "secret-1");
		// commit writes synchronously, so the settings are in place before any activity or service
		// reads them.
		context.getSharedPreferences("mobihelp_settings", Context.MODE_PRIVATE).edit()
				.putString("domain", desk.url()).putString("app_id", "app-1").putString("app_secret", "secret-1").commit();
	}

	@After
	public void tearDown() {
		// Stops the server so the next test gets a fresh one.
		desk.stop();
	}

	private void network(boolean connected) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how offline is modelled.
		shadowOf(connectivity).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** The system runs the requests handed to MobihelpService. */
	private void runRequests() {
		// Drains every queued service start. Only MobihelpService intents run, on this thread
		// through handleIntent; any others are dropped.
		for (Intent started; (started = shadowOf(context).getNextStartedService()) != null; ) {
			if (MobihelpService.class.getName().equals(started.getComponent().getClassName())) {
				Robolectric.buildIntentService(MobihelpService.class, started).create().handleIntent();
			}
		}
	}

	private ListView ticketList(final TicketListActivity activity, final int count) throws Exception {
		final ListView list = (ListView) activity.findViewById(R.id.list);
		Ui.until(new Callable<Boolean>() {
			public Boolean call() {
				// The empty view must be visible exactly when count is 0, and hidden otherwise.
				return list.getAdapter().getCount() == count && activity.findViewById(R.id.empty).getVisibility() == (count == 0 ? View.VISIBLE : View.GONE);
			}
		});
		return list;
	}

	private static String text(ListView list, int position, int id) {
		return ((android.widget.TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/**
	 * Posts a ticket straight to the server, as another device would. created sets its time, and
	 * the list shows later times first.
	 */
	private void postFromAnotherClient(String description, long created) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(desk.url() + "/api/tickets?app_id=app-1").openConnection();
		connection.setRequestMethod("POST");
		connection.setRequestProperty("X-App-Secret", "secret-1");
		connection.setDoOutput(true);
		connection.getOutputStream().write(("description=" + URLEncoder.encode(description, "UTF-8") + "&created=" + created).getBytes("UTF-8"));
		assertEquals(201, connection.getResponseCode());
	}

	@Test
	public void feedbackSentOfflineIsQueuedThenSentWhenTheNetworkComesBack() throws Exception {
		network(false);
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((EditText) feedback.findViewById(R.id.mobihelp_feedback_message)).setText("The cleaner froze my launcher");
		feedback.findViewById(R.id.mobihelp_feedback_send).performClick();
		// Offline, the feedback is queued and the toast says so.
		assertEquals("No network: the message will be sent when it is back", ShadowToast.getTextOfLatestToast());
		runRequests();
		// Nothing reaches the server while offline.
		assertEquals(Collections.emptyList(), desk.ticketDescriptions());
		postFromAnotherClient("Scan is slow", 1000);
		postFromAnotherClient("Add a widget", 2000);

		TicketListActivity activity = Robolectric.buildActivity(TicketListActivity.class).setup().get();
		// Only the queued local ticket is listed, marked waiting. Offline, the two posted tickets
		// are not fetched.
		final ListView list = ticketList(activity, 1);
		assertTrue(text(list, 0, android.R.id.text2).contains("waiting"));

		network(true);
		// The connectivity broadcast starts the queued send, and runRequests then runs it.
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		runRequests();
		// The server keeps arrival order: the two posted tickets, then the queued one.
		assertEquals(Arrays.asList("Scan is slow", "Add a widget", "The cleaner froze my launcher"), desk.ticketDescriptions());

		// Three rows, newest first: the one just sent, then created 2000, then created 1000.
		ticketList(activity, 3);
		assertEquals("The cleaner froze my launcher", text(list, 0, android.R.id.text1));
		// The waiting mark can clear after the count already reads 3.
		Ui.until(new Callable<Boolean>() {
			public Boolean call() {
				return !text(list, 0, android.R.id.text2).contains("waiting");
			}
		});
		assertEquals("Add a widget", text(list, 1, android.R.id.text1));
		assertEquals("Scan is slow", text(list, 2, android.R.id.text1));
		View row = list.getAdapter().getView(0, null, list);

		list.performItemClick(row, 0, list.getAdapter().getItemId(0));
		Intent conversation = shadowOf(activity).getNextStartedActivity();
		assertEquals(ConversationActivity.class.getName(), conversation.getComponent().getClassName());
		assertEquals("The cleaner froze my launcher", conversation.getStringExtra("ticket_desc"));
		// ticket_id is the adapter's item id as a string.
		assertEquals(String.valueOf(list.getAdapter().getItemId(0)), conversation.getStringExtra("ticket_id"));
		ConversationActivity shown = Robolectric.buildActivity(ConversationActivity.class, conversation).setup().get();
		assertEquals("The cleaner froze my launcher",
				((android.widget.TextView) shown.findViewById(R.id.mobihelp_conversation_message)).getText().toString());
		// The time shown is the intent extra, unchanged.
		assertEquals(conversation.getStringExtra("tickt_time"),
				((android.widget.TextView) shown.findViewById(R.id.mobihelp_conversation_time)).getText().toString());
	}

	@Test
	public void anEmptyListAndTheMenuOpenTheFeedbackScreen() throws Exception {
		network(false);
		TicketListActivity activity = Robolectric.buildActivity(TicketListActivity.class).setup().get();
		ticketList(activity, 0);
		// The empty view opens feedback just as the menu item does.
		activity.findViewById(R.id.empty).performClick();
		assertEquals(FeedbackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.mobihelp_menu_item_contact_us));
		assertEquals(FeedbackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aSuspendedAccountIsStoredAndTheListThenCloses() throws Exception {
		network(true);
		desk.suspendAccount();
		// The service runs once with a bare intent before any list opens.
		Robolectric.buildIntentService(MobihelpService.class, new Intent(context, MobihelpService.class)).create().handleIntent();
		TicketListActivity first = Robolectric.buildActivity(TicketListActivity.class).setup().get();
		// The suspension is stored only once the list's own requests run, so this first list stays
		// open.
		assertFalse(first.isFinishing());
		runRequests();
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("The support section is disabled", shadowOf(notifications).getAllNotifications().get(0)
				.extras.getCharSequence("android.title").toString());
		assertTrue(context.getSharedPreferences("mobihelp_settings", Context.MODE_PRIVATE).getBoolean("account_suspended", false));

		TicketListActivity second = Robolectric.buildActivity(TicketListActivity.class).setup().get();
		// With the flag stored, a new list finishes at once.
		assertTrue(second.isFinishing());
	}
}
