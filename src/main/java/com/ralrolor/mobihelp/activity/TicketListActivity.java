/*
 * Shows the user's support tickets in a list, or an empty view when there are none, and opens a
 * conversation or feedback screen from it. onCreate reads stored settings, inflates the layout,
 * wires the adapter and click listeners, and asks MobihelpUtil to fetch tickets. Each onResume
 * restarts loader 1, whose TicketLoader cursor arrives in onLoadFinished and then
 * handleLoadResult, which switches the visible view and swaps the cursor into the adapter. The
 * list and empty views are looked up lazily and cached, and every helper tolerates a layout
 * without them.
 */
package com.ralrolor.mobihelp.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NavUtils;
import android.support.v4.content.Loader;
import com.ralrolor.mobihelp.MobihelpSettings;
import com.ralrolor.mobihelp.MobihelpUtil;
import com.ralrolor.mobihelp.R;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class TicketListActivity extends AppCompatActivity implements
	      LoaderManager.LoaderCallbacks {

	  /**
	   * Created in onCreate with no cursor; it gets each loaded cursor through swapCursor, and
	   * null when the loader is reset.
	   */
	  private TicketListAdapter ticketAdapter;

	  private MobihelpSettings settings;
	  
	  /**
	   * Attached to the empty view in onCreate, when that view exists.
	   */
	  View.OnClickListener emptyClickListener = new EmptyViewClickListener(this);

	  AdapterView.OnItemClickListener itemClickListener = new TicketItemClickListener(this);;

	  private ListView listView;

	  private View emptyView;

	  /**
	   * Does nothing when the layout has no R.id.list view.
	   */
	  private void setListVisibility(int visiblity) {
	    if (getListView() != null) {
	      getListView().setVisibility(visiblity);
	    }
	  }
	  
	  /**
	   * Only one of the list and the empty view is shown at a time, as far as both exist.
	   */
	  private void updateContentVisibility(boolean hasTickets) {

	    if (hasTickets) {
	      setListVisibility(View.VISIBLE);
	      setEmptyVisibility(View.GONE);
	    } else {
	      setListVisibility(View.GONE);
	      setEmptyVisibility(View.VISIBLE);
	    }
	  }

	  private void setEmptyVisibility(int visibility) {
	    if (getEmptyView() != null) {
	      getEmptyView().setVisibility(visibility);
	    }
	  }

	  /**
	   * Reached from the contact-us menu item in onOptionsItemSelected.
	   */
	  final void openFeedback() {
	    startActivity(new Intent(this, FeedbackActivity.class));
	  }

	  /**
	   * Lazily looked up and cached; returns null if the layout has no R.id.list view, so callers
	   * check for null.
	   */
	  protected ListView getListView() {

	    if (listView == null) {
	      listView = (ListView) findViewById(R.id.list);
	    }

	    return listView;
	  }

	  /**
	   * The id travels as a string, so 42 becomes "42"; the extra keys are read by
	   * ConversationActivity under these exact names.
	   */
	  public void openConversation(long ticketId, String desc, String time) {
	    Intent convIntent = new Intent(this, ConversationActivity.class);
	    convIntent.putExtra("ticket_id", Long.toString(ticketId));
	    convIntent.putExtra("ticket_desc", desc);
	    convIntent.putExtra("tickt_time", time);
	    startActivity(convIntent);
	  }

	  /**
	   * Visibility changes only for a non-null cursor: 0 rows shows the empty view, 3 rows shows
	   * the list; a null cursor leaves it as it was.
	   */
	  public void handleLoadResult(Loader loader, Cursor data) {

	    if (data != null) {
	      if (data.getCount() == 0) {
	        updateContentVisibility(false);
	      } else {
	        updateContentVisibility(true);
	      }
	    }

	    // The adapter is handed TicketLoader.getLastViewed() before the cursor swap, so rows bind
	    // with that value already set.
	    if (ticketAdapter != null && loader instanceof TicketLoader) {

	      TicketLoader ticketLoader = (TicketLoader) loader;
	      ticketAdapter.setLastViewed(ticketLoader.getLastViewed());
	    }
	    // The swap runs whether or not the loader is a TicketLoader.
	    ticketAdapter.swapCursor(data);
	  }

	  /**
	   * Same lazy, cached lookup as getListView.
	   */
	  protected View getEmptyView() {
	    if (emptyView == null) {
	      emptyView = findViewById(R.id.empty);
	    }

	    return emptyView;
	  }

	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Settings must be built first because the support-disabled check reads them.
	    settings = new MobihelpSettings(this);
	    
        if(settings.isSupportDisabled()) {
            // Leave this screen when the stored settings flag is set.
        	MobihelpUtil.showSupportDisabled(this);
            finish();
        }
	    
	    // Must come before getListView and getEmptyView, whose findViewById calls need the
	    // inflated layout.
	    setContentView(R.layout.mobihelp_activity_ticket_list);
	    MobihelpUtil.setTitle(TicketListActivity.this, R.string.mobihelp_activity_title_tickets_list);
		MobihelpUtil.showHomeAsUp(this);
	    // Starts empty; rows appear once the loader delivers a cursor.
	    ticketAdapter = new TicketListAdapter(this, null, 0, null);

	    if (getListView() != null) {
	      getListView().setAdapter(ticketAdapter);
	      getListView().setOnItemClickListener(itemClickListener);
	    }

	    if (getEmptyView() != null) {
	      // Kept hidden until the first load result decides between list and empty view.
	      getEmptyView().setVisibility(View.GONE);
	      getEmptyView().setOnClickListener(emptyClickListener);
	    }

	    MobihelpUtil.fetchTickets(this.getApplicationContext());
	  }

	  @Override
	  public Loader onCreateLoader(int id, Bundle args) {
	    // id and args are ignored, so every loader id gets a TicketLoader.
	    return new TicketLoader(this);
	  }

	  @Override
	  public boolean onCreateOptionsMenu(Menu menu) {

	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.mobihelp_ticket_list, menu);
	    return super.onCreateOptionsMenu(menu);
	  }

	  @Override
	  public void onLoadFinished(Loader loader, Object data) {
	    handleLoadResult(loader, (Cursor) data);
	  }

	  @Override
	  public void onLoaderReset(Loader loader) {
	    if (ticketAdapter != null) {
	      ticketAdapter.swapCursor(null);
	    }
	  }

	  @Override
	  public boolean onOptionsItemSelected(MenuItem item) {
	    boolean handled = true;

	    if (item.getItemId() == android.R.id.home) {
	      // With no declared parent activity, up behaves like back; otherwise it navigates to the
	      // parent.
	      if (NavUtils.getParentActivityName(this) == null) {
	        super.onBackPressed();
	      } else {
	        NavUtils.navigateUpFromSameTask(this);
	      }
	    } else if (item.getItemId() == R.id.mobihelp_menu_item_contact_us) {
	      openFeedback();
	    } else {
	      // Any other item is left to the superclass, and its result is returned.
	      handled = super.onOptionsItemSelected(item);
	    }

	    return handled;
	  }

	  @Override
	  public void onPause() {
	    super.onPause();
	  }

	  @Override
	  protected void onResume() {
	    super.onResume();
	    // restartLoader rather than initLoader, so every return to this screen reloads the
	    // tickets.
	    getSupportLoaderManager().restartLoader(1, null, this);
	  }

	  @Override
	  public void onStop() {
	    super.onStop();
	  }
	}
