/*
 * Lists one group of installed apps as tappable rows and runs root shell commands on the chosen
 * app. The list group comes from the fragment arguments: the downloaded-apps map or the
 * system-apps map. Loading runs on an AppActionTask: its background step publishes each map key,
 * and the UI thread then builds one row per key with addAppRow. Each row opens a menu of three
 * actions, each behind a yes/no dialog, and each action starts another AppActionTask that pipes a
 * pm or mount/rm command into a "su" process. When freeze, unfreeze or uninstall finishes, the
 * parent fragment is replaced so both lists are rebuilt from the shared maps.
 */
package com.welrevan.RootCleaner;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.DataOutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class AppManagerChildFragment extends Fragment {

	/**
	 * Static maps are shared by every instance; appsMap is assigned to one of them by reference,
	 * so entries edited or removed through appsMap change the shared map that later lists read.
	 */
	public static Map<String, AppInfo> downloadedAppsMap = new TreeMap<String, AppInfo>();
	public static Map<String, AppInfo> systemAppsMap = new TreeMap<String, AppInfo>();

	/**
	 * If the argument is neither 0 nor 1, this stays an empty map of its own, so loading ends in
	 * the empty message.
	 */
	private Map<String, AppInfo> appsMap = new TreeMap<String, AppInfo>();
	private LinearLayout listLayout;
	private int listType;
	/**
	 * Shown in onCreateView for the initial load and replaced in onPreExecute for other actions;
	 * finishAction and onDestroy dismiss it.
	 */
	private ProgressDialog progressDialog;
	private ScrollView scrollView;
	private RelativeLayout.LayoutParams relativeLayoutParams;
	private LinearLayout.LayoutParams linearLayoutParams;
	/**
	 * Set in onPreExecute and cleared at the end of finishAction; onDestroy cancels currentTask
	 * only while this is true.
	 */
	private boolean taskRunning = false;
	private AsyncTask currentTask;
	private Handler handler = new Handler();
	private Runnable loadRunnable;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if(container == null)
		{
			// Returning null means the fragment has no view and schedules no load.
			return null;
		}
		scrollView = (ScrollView) inflater.inflate(R.layout.fragment_child_app_manager, container, false);

		// 0 selects the downloaded-apps map and 1 the system-apps map; the same value later picks
		// pm uninstall or removeSystemApp.
		listType = getArguments().getInt("app_manager_child");

		if(listType == 0)
		{
			appsMap = downloadedAppsMap;
		}
		else if (listType == 1)
		{
			appsMap = systemAppsMap;
		}

		listLayout = (LinearLayout)scrollView.findViewById(R.id.linear_child_app_manager1);

		// The load task (action 0) does not show its own dialog, so this one covers the load and
		// is dismissed in finishAction.
		progressDialog = ProgressDialog.show(getActivity(), getString(R.string.please_wait), getString(R.string.processing));

		// The load starts one second later rather than at once; the task it starts reads
		// getActivity(), so a load still pending when the view goes is dropped.
		loadRunnable = createLoadRunnable();
		handler.postDelayed(loadRunnable, 1000);

		return scrollView;
	}

	@Override
	public void onDestroyView()
	{
		// Drops a load that is still waiting out its one-second delay, so no task starts for a
		// view that is gone.
		handler.removeCallbacks(loadRunnable);
		super.onDestroyView();
	}

	@Override
	public void onDestroy()
	{
		if(progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
		if(currentTask != null && taskRunning)
		{
			// cancel(true) may interrupt the background thread; a cancelled AsyncTask does not run
			// onPostExecute, so finishAction is skipped.
			currentTask.cancel(true);
		}
		super.onDestroy();
	}

	private Runnable createLoadRunnable()
	{
		return new Runnable()
		{
			@Override
			public void run() {
				// Action 0 takes no parameters; runAction reads keys straight from appsMap.
				currentTask = new AppActionTask(0).execute();
			}
		};
	}

	/**
	 * Builds one row (icon, label, package name) with its action menu, then a one-pixel divider,
	 * and appends both to listLayout, so rows appear in the order this is called. Sizes are given
	 * in dp and multiplied by scale; at density 2.0 the 50 dp icon is 100 px wide and a 20 dp
	 * margin is 40 px.
	 */
	private void addAppRow(final String packageName, final String label, final boolean enabled, Drawable icon)
	{
		float scale = getActivity().getResources().getDisplayMetrics().density;
		final StringBuilder actions = new StringBuilder();

		// Each branch appends exactly three newline-ended items; split("\n") drops the trailing
		// empty string, giving positions 0, 1 and 2 for the switch below.
		if(enabled)
		{
			actions.append(getString(R.string.unfreeze) + "\n")
			.append(getString(R.string.clear_data) + "\n")
			.append(getString(R.string.uninstall) + "\n");
		}
		else
		{
			actions.append(getString(R.string.freeze) + "\n")
			.append(getString(R.string.clear_data) + "\n")
			.append(getString(R.string.uninstall) + "\n");
		}

		//RELATIVE LAYOUT
		RelativeLayout relativeLayout = new RelativeLayout(getActivity());
		relativeLayout.setTag("relativeLayout1_" + packageName);
		linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayoutParams.setMargins(0, 0, 0, 0);
		relativeLayout.setLayoutParams(linearLayoutParams);
		// The background and the text colours below differ for enabled and disabled apps.
		if(enabled)
		{
			relativeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_accent));
		}
		else
		{
			relativeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_light_grey_blue));
		}
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder actionsDialog = new AlertDialog.Builder(getActivity());
				actionsDialog.setTitle(label);
				// Position 0 toggles the freeze state, 1 clears data and 2 uninstalls; each one
				// first asks for confirmation in its own dialog.
				actionsDialog.setItems(actions.toString().split("\n"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int position) {
						AlertDialog.Builder builder;
						switch (position)
						{
							case 0 :
							{
								builder = new AlertDialog.Builder(getActivity());
								builder.setTitle(label);
								if(enabled)
								{
									builder.setMessage(R.string.do_you_want_to_unfreeze);
								}
								else
								{
									builder.setMessage(R.string.do_you_want_to_freeze);
								}
								builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0, int arg1)
									{
										// The map entry is flagged before the task runs, looked up
										// by the row's label; enabled true starts action 1 (pm
										// enable) and false starts action 2 (pm disable).
										if(enabled)
										{
											appsMap.get(label).setEnabled(false);
											currentTask = new AppActionTask(1).execute(packageName);
										}
										else
										{
											appsMap.get(label).setEnabled(true);
											currentTask = new AppActionTask(2).execute(packageName);
										}
									}
								});
								builder.setNegativeButton(R.string.no, null);
								final AlertDialog dialog1 = builder.create();
								// Dialog buttons exist only once the dialog is shown, so they are
								// coloured in an OnShowListener rather than straight after
								// create().
								dialog1.setOnShowListener(new DialogInterface.OnShowListener() {
									@Override
									public void onShow(DialogInterface arg0) {
										final AlertDialog dialog = dialog1;
										dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getActivity().getResources().getColor(R.color.colorAccent));
										dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getActivity().getResources().getColor(R.color.colorAccent));
									}
								});
								dialog1.show();
								break;
							}
							case 1 :
							{
								builder = new AlertDialog.Builder(getActivity());
								builder.setTitle(label);
								builder.setMessage(R.string.do_you_want_to_clear_data);
								builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0, int arg1)
									{
										currentTask =  new AppActionTask(3).execute(packageName);
									}
								});
								builder.setNegativeButton(R.string.no, null);
								final AlertDialog dialog1 = builder.create();
								dialog1.setOnShowListener(new DialogInterface.OnShowListener() {
									@Override
									public void onShow(DialogInterface arg0) {
										final AlertDialog dialog = dialog1;
										dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getActivity().getResources().getColor(R.color.colorAccent));
										dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getActivity().getResources().getColor(R.color.colorAccent));
									}
								});
								dialog1.show();
								break;
							}
							case 2 :
							{
								builder = new AlertDialog.Builder(getActivity());
								builder.setTitle(label);
								builder.setMessage(R.string.do_you_want_to_uninstall);
								builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0, int arg1)
									{
										// The entry leaves the shared map before the command runs,
										// so the rebuilt list omits it.
										appsMap.remove(label);
										String sourceDIr = "";
										PackageManager pm = getActivity().getPackageManager();
										try {
											ApplicationInfo info = pm.getPackageInfo(packageName, 0).applicationInfo;
											sourceDIr = info.sourceDir;
										} catch (PackageManager.NameNotFoundException e) {
											e.printStackTrace();
										}
										// The second parameter is used only by removeSystemApp,
										// which runs for the system list.
										currentTask =  new AppActionTask(4).execute(packageName, sourceDIr);
									}
								});
								builder.setNegativeButton(R.string.no, null);

								final AlertDialog dialog1 = builder.create();
								dialog1.setOnShowListener(new DialogInterface.OnShowListener() {
									@Override
									public void onShow(DialogInterface arg0) {
										final AlertDialog dialog = dialog1;
										dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getActivity().getResources().getColor(R.color.colorAccent));
										dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getActivity().getResources().getColor(R.color.colorAccent));
									}
								});
								dialog1.show();
								break;
							}
						}
						// Closes the action menu; any confirmation dialog opened above stays on
						// screen.
						dialog.dismiss();
					}
				});
				AlertDialog alertDialog = actionsDialog.create();
				alertDialog.show();
			}
		});
		listLayout.addView(relativeLayout);

		//ICON
		ImageView itemImage = new ImageView(getActivity());
		// Each call scans from 1 upward, so the icon, name and package views of each row get ids
		// not yet used in the scroll view, and RIGHT_OF and BELOW rules can refer to them.
		int imgId = generateViewId(1);
		itemImage.setId(imgId);
		relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		relativeLayoutParams.setMargins((int)(20*scale), (int)(20*scale), (int)(20*scale), (int)(20*scale));
		relativeLayoutParams.height = (int)(50*scale);
		relativeLayoutParams.width = (int)(50*scale);
		// Width and height are fixed at 50 dp; setting the params below triggers the layout.
		itemImage.requestLayout();
		itemImage.setLayoutParams(relativeLayoutParams);
		itemImage.setImageDrawable(icon);
		relativeLayout.addView(itemImage);

		//APP NAME
		TextView appName = new TextView(getActivity());
		int appNameId = generateViewId(1);
		appName.setId(appNameId);
		relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		relativeLayoutParams.addRule(RelativeLayout.RIGHT_OF, itemImage.getId());
		relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		relativeLayoutParams.setMargins((int)(15*scale), (int)(15*scale), (int)(10*scale), (int)(10*scale));
		appName.setLayoutParams(relativeLayoutParams);
		appName.setText(label);
		if(enabled)
		{
			appName.setTextColor(getActivity().getResources().getColor(R.color.white));
		}
		else
		{
			appName.setTextColor(getActivity().getResources().getColor(R.color.colorContrast));
		}
		appName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		relativeLayout.addView(appName);

		//PACKAGE NAME
		TextView packageNameView = new TextView(getActivity());
		int packageNameId = generateViewId(1);
		packageNameView.setId(packageNameId);
		relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		relativeLayoutParams.addRule(RelativeLayout.RIGHT_OF, itemImage.getId());
		// Placed under the label and right of the icon, so the row shows two lines of text beside
		// the icon.
		relativeLayoutParams.addRule(RelativeLayout.BELOW, appName.getId());
		relativeLayoutParams.setMargins((int)(15*scale), (int)(15*scale), (int)(10*scale), (int)(10*scale));
		packageNameView.setLayoutParams(relativeLayoutParams);
		packageNameView.setText(packageName);
		if(enabled)
		{
			packageNameView.setTextColor(getActivity().getResources().getColor(R.color.white));
		}
		else
		{
			packageNameView.setTextColor(getActivity().getResources().getColor(R.color.colorContrast));
		}
		packageNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		relativeLayout.addView(packageNameView);

		//DIVIDER
		View divider = new View(getActivity());
		linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		divider.setLayoutParams(linearLayoutParams);
		divider.setBackgroundColor(getActivity().getResources().getColor(R.color.light_grey_blue));
		listLayout.addView(divider);
	}

	/**
	 * Appends a centred "n/a" text below anything already in listLayout; called only after a load
	 * finds appsMap empty.
	 */
	private void showEmptyMessage()
	{
		//SHOW THE EMPTY LIST MESSAGE
		TextView emptyText = new TextView(getActivity());
		linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		emptyText.setLayoutParams(linearLayoutParams);
		emptyText.setGravity(Gravity.CENTER);
		emptyText.setText(getString(R.string.n_a));
		emptyText.setTextColor(getResources().getColor(R.color.colorContrast));
		emptyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		listLayout.addView(emptyText);
	}

	/**
	 * Runs one action per instance: onPreExecute and finishAction handle dialogs on the UI thread,
	 * and runAction runs the shell command or walks the map in the background. Results are
	 * reported by side effect; the String result is always null.
	 */
	private class AppActionTask extends AsyncTask<String, String, String> {

		// 0 = load list, 1 = enable, 2 = disable, 3 = clear data, 4 = uninstall
		private int actionType;

		private AppActionTask(int actionType)
		{
			this.actionType = actionType;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// For a non-load action any showing dialog is dismissed before a new one is shown, so
			// only one progress dialog is on screen.
			taskRunning = true;
			if(actionType != 0)
			{
				if(progressDialog != null && progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
				progressDialog = ProgressDialog.show(getActivity(), getString(R.string.please_wait), getString(R.string.processing));
			}
		}

		@Override
		protected String doInBackground(String... params) {
			return runAction(params);
		}

		@Override
		protected void onPostExecute(String result) {
			finishAction(result);;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// Runs on the UI thread, where views may be created; doInBackground cannot add rows
			// itself.
			addRowFor(values);
		}

		protected String runAction(String... params)
		{
			if(actionType == 0)
			{
				// Keys come out in TreeMap order, so rows appear sorted by key; each key is
				// published and becomes one row via addRowFor.
				Iterator<String> it = appsMap.keySet().iterator();
				while(it.hasNext())
				{
					final String label = it.next();
					publishProgress(label);
				}
			}
			else if (actionType == 1)
			{
				String packageName = params[0];
				enablePackage(packageName);
			}
			else if (actionType == 2)
			{
				String packageName = params[0];
				disablePackage(packageName);
			}
			else if (actionType == 3)
			{
				String packageName = params[0];
				clearPackageData(packageName);
			}
			else if (actionType == 4)
			{
				String packageName = params[0];
				String sourceDir = params[1];

				// Downloaded apps go through pm uninstall; system apps have their APK and data
				// deleted directly.
				if(listType == 0)
				{
					uninstallPackage(packageName);
				}
				else if(listType == 1)
				{
					removeSystemApp(packageName, sourceDir);
				}
			}
			return null;
		}

		protected void addRowFor(String... params)
		{
			// Check that the fragment is still attached to the activity before adding the view.
			String label = params[0];
			if (getActivity() != null && isAdded())
			{
				// All four fields come from the same entry for this key.
				String packageName = appsMap.get(label).packageName;
				String appLabel = appsMap.get(label).label;
				boolean enabled = appsMap.get(label).enabled;
				Drawable icon = appsMap.get(label).icon;
				addAppRow(packageName, appLabel, enabled, icon);
			}
		}

		protected void finishAction(String result)
		{
			// Runs for every action, so the load dialog from onCreateView is dismissed here too.
			if(progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
			if(actionType == 0)
			{
				if(appsMap.size() == 0)
				{
					showEmptyMessage();
				}
			}
			else if(actionType == 1)
			{
				Toast.makeText(getActivity(), R.string.app_unfreezed, Toast.LENGTH_SHORT).show();
				// Replacing the parent fragment rebuilds the pager and both child lists from the
				// shared maps, so the row shows its new state.
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new AppManagerParentFragment(), "AppManagerParentFragment").commit();
			}
			else if(actionType == 2)
			{
				Toast.makeText(getActivity(), R.string.app_freezed, Toast.LENGTH_SHORT).show();
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new AppManagerParentFragment(), "AppManagerParentFragment").commit();
			}
			else if(actionType == 3)
			{
				// Clearing data changes nothing shown in the row, so the list is not rebuilt.
				Toast.makeText(getActivity(), R.string.data_cleared, Toast.LENGTH_SHORT).show();
			}
			else if(actionType == 4)
			{
				Toast.makeText(getActivity(), R.string.app_uninstalled, Toast.LENGTH_SHORT).show();
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new AppManagerParentFragment(), "AppManagerParentFragment").commit();
			}
			// Cleared last, after the UI work for this action.
			taskRunning = false;
		}
	}

	private int generateViewId(int offset)
	{
		// Finds the first id from the given one on that is not used yet in the scroll view
		int id = offset;
		// Example: if two rows already hold ids 1 to 6, the next lookup returns 7.
		while (scrollView.findViewById(id) != null)
		{
			id++;
		}
		return id;
	}

	/**
	 * Starts a "su" process, writes the command and then "exit" to its standard input, and waits
	 * for the shell to end. Exceptions are printed and not rethrown, and nothing is returned.
	 */
	private void disablePackage(String packageName)
	{
		String disableCmd = "pm disable "+packageName+"\n";

		try {
			//Gaining superuser permission
			Process su = Runtime.getRuntime().exec("su");

			//Executing the command as root
			DataOutputStream os = new DataOutputStream(su.getOutputStream());
			os.writeBytes(disableCmd);
			// Without "exit" the root shell would keep reading input and waitFor would not return.
			os.writeBytes("exit\n");
			os.flush();
			su.waitFor();
			su.destroy();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same su pattern as disablePackage, with pm enable.
	 */
	private void enablePackage(String packageName)
	{
		String enableCmd = "pm enable "+packageName+"\n";

		try {
			//Gaining superuser permission
			Process su = Runtime.getRuntime().exec("su");

			//Executing the command as root
			DataOutputStream os = new DataOutputStream(su.getOutputStream());
			os.writeBytes(enableCmd);
			os.writeBytes("exit\n");
			os.flush();
			su.waitFor();
			su.destroy();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same su pattern as disablePackage, with pm clear, which deletes the package's data.
	 */
	private void clearPackageData(String packageName)
	{
		String clearCmd = "pm clear "+packageName+"\n";

		try {
			//Gaining superuser permission
			Process su = Runtime.getRuntime().exec("su");

			//Executing the command as root
			DataOutputStream os = new DataOutputStream(su.getOutputStream());
			os.writeBytes(clearCmd);
			os.writeBytes("exit\n");
			os.flush();
			su.waitFor();
			su.destroy();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same su pattern as disablePackage, with pm uninstall; used only for the downloaded-apps
	 * list.
	 */
	private void uninstallPackage(String packageName)
	{
		String uninstallCmd = "pm uninstall "+packageName+"\n";

		try {
			//Gaining superuser permission
			Process su = Runtime.getRuntime().exec("su");

			//Executing the command as root
			DataOutputStream os = new DataOutputStream(su.getOutputStream());
			os.writeBytes(uninstallCmd);
			os.writeBytes("exit\n");
			os.flush();
			su.waitFor();
			su.destroy();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void removeSystemApp(String packageName, String sourceDir)
	{
		// Remounts /system writable, deletes the APK and the app data directory, then remounts
		// read-only, naming the mount point alone.
		String removeBloatCmd = "mount -o remount,rw /system\n" +
				"rm " + sourceDir + "\n" +
				"rm -r /data/data/"+packageName+"\n" +
				"mount -o remount,ro /system\n";

		try {
			//Gaining superuser permission
			Process su = Runtime.getRuntime().exec("su");

			//Executing the commands as root
			DataOutputStream os = new DataOutputStream(su.getOutputStream());
			// All four lines go to one shell in a single write, so they run in order before the
			// trailing exit.
			os.writeBytes(removeBloatCmd);
			os.writeBytes("exit\n");
			os.flush();
			su.waitFor();
			su.destroy();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
