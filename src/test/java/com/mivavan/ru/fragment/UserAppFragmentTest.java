package com.mivavan.ru.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavan.ru.AppDetail;
import com.welrevan.RootCleaner.Device;
import com.welrevan.RootCleaner.R;
import com.welrevan.RootCleaner.Ui;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/**
 * setUp installs three user apps and one app with the third flag true (Clock), which never shows
 * in this list. Tests begin only after loading ends with "No apps" in the empty view.
 */
@RunWith(RobolectricTestRunner.class)
public class UserAppFragmentTest {
	private UserAppFragment fragment;
	private FragmentActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		Device.clear();
		Hosts.reset();
		// Sizes (Zeta 3000, Mid 2000, Alpha 1000) run in a different order from the labels, so the
		// size sort and the label sort give distinct results.
		Hosts.install("com.example.zeta", "Zeta", false, true, 3000, 10);
		Hosts.install("com.example.alpha", "Alpha", false, true, 1000, 30);
		Hosts.install("com.example.mid", "Mid", false, false, 2000, 20);
		Hosts.install("com.example.clock", "Clock", true, true, 5000, 5);
		fragment = new UserAppFragment();
		activity = Hosts.host(fragment);
		list = (ListView) activity.findViewById(R.id.list);
		Ui.until(new Callable<Boolean>() {
			public Boolean call() {
				return "No apps".equals(((TextView) activity.findViewById(R.id.empty_text)).getText().toString());
			}
		});
	}

	@Test
	public void listsTheUserAppsSortedAndSearched() throws Exception {
		assertEquals(Arrays.asList("Alpha", "Mid", "Zeta"), Hosts.column(list, R.id.app_name));
		// Mid, installed with the fourth flag false, is the only app flagged frozen.
		assertEquals(Arrays.asList("", "frozen", ""), Hosts.column(list, R.id.app_flags));
		// Position 0 is a header that counts the apps, so app rows start at 1.
		assertEquals("3 apps", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text1)).getText().toString());

		fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sort_size));
		// Largest first: Zeta 3000, Mid 2000, Alpha 1000.
		assertEquals(Arrays.asList("Zeta", "Mid", "Alpha"), Hosts.column(list, R.id.app_name));
		// menu_sort_other brings back the label order.
		fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sort_other));
		assertEquals(Arrays.asList("Alpha", "Mid", "Zeta"), Hosts.column(list, R.id.app_name));

		// The filter ignores case and matches inside the label, so "ET" finds Zeta only. It
		// applies later, hence the wait.
		fragment.onSearchQueryTextChange("ET");
		Ui.until(new Callable<Boolean>() {
			public Boolean call() {
				return Hosts.column(list, R.id.app_name).equals(Arrays.asList("Zeta"));
			}
		});
		fragment.onSearchClose();
		Ui.until(new Callable<Boolean>() {
			public Boolean call() {
				return Hosts.column(list, R.id.app_name).size() == 3;
			}
		});
	}

	@Test
	public void aTapOpensTheDetailsWhoseFreezeGoesThroughRoot() throws Exception {
		// Row 1 is Alpha, the first app after the header.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent details = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(AppDetail.class.getName(), details.getComponent().getClassName());
		assertEquals("com.example.alpha", details.getStringExtra("extra_pkg"));

		// The detail screen is built from the same intent the fragment started.
		final AppDetail detail = org.robolectric.Robolectric.buildActivity(AppDetail.class, details).setup().get();
		final Button freeze = (Button) detail.findViewById(R.id.action_freeze);
		assertEquals("Freeze", freeze.getText().toString());
		freeze.performClick();
		Ui.until(new Callable<Boolean>() {
			public Boolean call() {
				return freeze.getText().toString().equals("Unfreeze");
			}
		});
		// Freezing runs exactly one root command and sets RESULT_OK on the detail screen.
		assertEquals("pm disable com.example.alpha\n", Device.log());
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(detail).getResultCode());
	}

	@Test
	public void checkedAppsAreUninstalledOneByOneAndLeaveTheList() throws Exception {
		// Mid is checked, then the fragment is detached and attached again.
		list.getAdapter().getView(2, null, list).findViewById(R.id.check).performClick();
		activity.getSupportFragmentManager().beginTransaction().detach(fragment).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		activity.getSupportFragmentManager().beginTransaction().attach(fragment).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		// Attaching again creates the view anew, so the old ListView can't be used.
		list = (ListView) activity.findViewById(R.id.list);
		for (int row : new int[] { 1, 3 }) {
			list.getAdapter().getView(row, null, list).findViewById(R.id.check).performClick();
		}
		Button uninstall = (Button) activity.findViewById(R.id.action_uninstall);
		assertEquals(View.VISIBLE, uninstall.getVisibility());
		// 1000 + 3000 = 4000 bytes, shown as 4.00 kB. Mid's 2000 is not counted, so the check made
		// before re-attaching was not kept.
		assertEquals("Uninstall (4.00 kB)", uninstall.getText().toString());
		uninstall.performClick();
		activity.getSupportFragmentManager().executePendingTransactions();
		final UninstallDialogFragment dialog = fragment.dialogFragment;
		assertEquals("2 apps to uninstall", ((TextView) dialog.getView().findViewById(R.id.number_list)).getText().toString());
		dialog.getView().findViewById(R.id.ok).performClick();
		// Only the first uninstall starts now. Each next one waits for the removal broadcast of
		// the one before.
		ShadowLooper.idleMainLooper();
		assertEquals("pm uninstall com.example.alpha\n", Device.log());

		remove("com.example.alpha");
		assertEquals("pm uninstall com.example.alpha\npm uninstall com.example.zeta\n", Device.log());
		remove("com.example.zeta");
		assertEquals(Arrays.asList("Mid"), Hosts.column(list, R.id.app_name));
		// Once the queue is done, the button hides and the package-change receiver is
		// unregistered.
		assertEquals(View.GONE, uninstall.getVisibility());
		for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			assertFalse(wrapper.getBroadcastReceiver() instanceof ApplicationChangeReceiver);
		}
	}

	/** The system removes the package and says so. */
	private void remove(String pkg) {
		// The package leaves the package manager before the broadcast, so code run on the
		// broadcast sees it gone.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage(pkg);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
		ShadowLooper.idleMainLooper();
	}
}
