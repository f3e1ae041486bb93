/*
 * Builds a cleaning screen from the enabled category keys and drives a two-step run from one
 * button: a scan, then a clean. onCreateView adds a collapsible section to itemsContainer for each
 * enabled key and wires the button to a CleanerTask in mode 0. That background scan asks a Cleaner
 * for one list per enabled category, keeps each list in a field and publishes each entry so the UI
 * thread adds a pre-checked checkbox tagged "check" + key + index. When the scan ends, the
 * sections expand and the button switches to mode 1. The clean walks the same lists by index,
 * finds each checkbox by rebuilding its tag, acts only on checked ones, and then replaces this
 * fragment, so the clean depends on the lists and tags the scan left behind.
 */
package com.welrevan.RootCleaner;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.FutureTask;

/**
 * Holds the view references, the per-category result lists and the progress dialog that the inner
 * CleanerTask reads and writes across both of its runs.
 */
public class CleanerFragment extends Fragment {
	private RelativeLayout root;
	/**
	 * Read when sections are built and again inside the task; every category lookup defaults to
	 * true, so a key that was never stored counts as enabled.
	 */
	private SharedPreferences prefs;
	/**
	 * Scratch field reused by every view builder; each builder assigns a fresh instance before
	 * calling setLayoutParams, so no two views share one params object.
	 */
	private LinearLayout.LayoutParams layoutParams;
	/**
	 * At most one dialog is kept here: onPreExecute dismisses any dialog still showing before
	 * opening a new one, and onPostExecute and onDestroy dismiss it.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Each key serves four roles: a preference name, a string resource name (also with "_msg"
	 * appended), a suffix of the tags "linear_content_" and "image_arrow_", and the middle of each
	 * checkbox tag. The array order sets the order of the sections on screen.
	 */
	private String[] cleanOptionKeys = { "clean_memory", "clean_empty_folders",
			"clean_dormant_folders", "clean_temporary_files",
			"clean_log_files", "clean_leftovers", "clean_init_d",
			"clean_recovery_files", "clean_gallery_thumbnails",
			"clean_app_cache" };
	private LinearLayout itemsContainer;
	private RelativeLayout buttonLayout;
	private ImageView buttonIcon;
	private TextView buttonText;
	/**
	 * Starts true and is cleared in onCreateView as soon as one key is enabled; while it stays
	 * true, the button only shows a toast. It is set only when the view is built, so later
	 * preference changes take effect only when the view is created again.
	 */
	private boolean noItemEnabled = true;
	/**
	 * The scan assigns a new list to each of these fields, and the clean reads them back by index,
	 * so each position must match the index in the tag of the checkbox created for it.
	 */
	private ArrayList<String> memoryItems = new ArrayList<String>();
	private ArrayList<String> emptyFolderItems = new ArrayList<String>();
	private ArrayList<String> dormantFolderItems = new ArrayList<String>();
	private ArrayList<String> temporaryFileItems = new ArrayList<String>();
	private ArrayList<String> logFileItems = new ArrayList<String>();
	private ArrayList<String> leftoverItems = new ArrayList<String>();
	private ArrayList<String> initDItems = new ArrayList<String>();
	private ArrayList<String> recoveryFileItems = new ArrayList<String>();
	private ArrayList<String> galleryThumbnailItems = new ArrayList<String>();
	private ArrayList<String> appCacheItems = new ArrayList<String>();
	private ArrayList<String> pendingItems = new ArrayList<String>();
	/**
	 * Reads the message field at the moment it runs on the UI thread, not when it was posted, so
	 * the dialog shows whatever message holds by then.
	 */
	private Runnable updateMessageRunnable = new Runnable() {
		@Override
		public void run() {
			progressDialog.setMessage(message);
		}
	};
	/**
	 * Written by the background thread just before updateMessageRunnable is posted, and read by
	 * the UI thread.
	 */
	private String message;

	/**
	 * Inflates the layout, builds one section per enabled key, and sets the button to start a
	 * scan.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container, no view is built, and root, prefs and the button fields stay unset.
		if (container == null) {
			return null;
		}
		// Get root view
		this.root = (RelativeLayout) inflater.inflate(
				R.layout.fragment_cleaner, container, false);
		// Get shared preferences
		this.prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Get containing items
		itemsContainer = (LinearLayout) root
				.findViewById(R.id.linear_cleaning1);
		// Get elements in the button
		buttonLayout = (RelativeLayout) root
				.findViewById(R.id.relative_cleaning_button1);
		buttonIcon = (ImageView) root.findViewById(R.id.image_cleaning_button1);
		buttonText = (TextView) root.findViewById(R.id.text_cleaning_button1);
		// Fill the categories layout
		for (String k : cleanOptionKeys) {
			// Default true, matching every other lookup of these keys, so sections, scan and clean
			// agree on which categories are enabled.
			if (prefs.getBoolean(k, true)) {
				// The title and description are looked up as string resources named k and k +
				// "_msg"; getIdentifier yields 0 when no such resource exists, so every enabled
				// key needs both resources.
				addCategorySection(k, getString(getStringResourceId(k)),
						getString(getStringResourceId(k + "_msg")));
				// Disable the noItemEnabled flag
				this.noItemEnabled = false;
			}
		}
		// Set button text
		this.buttonText.setText(getString(R.string.scan).toUpperCase());
		// Set button listener
		this.buttonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reflects the preferences as they were when the view was built.
				if (noItemEnabled) {
					Toast.makeText(
							getActivity(),
							getString(R.string.you_have_to_enable_at_least_one_item),
							Toast.LENGTH_SHORT).show();
				} else {
					// A fresh task is built on each click because an AsyncTask instance can be
					// executed only once.
					new CleanerTask(0).execute();
				}
			}
		});
		return root;
	}

	/**
	 * Dismisses a dialog that is still showing so its window doesn't outlive the activity.
	 */
	@Override
	public void onDestroy() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Appends four views to itemsContainer in this order: a top divider, a header row (arrow and
	 * title), a hidden content column (description, and later the checkboxes), and a bottom
	 * divider. The tags on the arrow and the content are how other methods find this section
	 * later. Sizes are given in dp and multiplied by density; for example, 20 dp at density 2.0
	 * gives a 40 px margin.
	 */
	private void addCategorySection(final String categoryCode,
			String categoryName, String categoryMessage) {
		// Get screen density
		float density = getActivity().getResources().getDisplayMetrics().density;
		// Create top divider
		View divTop = new View(getActivity());
		// Each id is generated only after the previous view has been attached under root, so
		// findViewById sees it and the next call returns a higher id.
		divTop.setId(generateViewId(1));
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		// A one-pixel-high, full-width line with 20 dp above and below.
		layoutParams.setMargins(0, (int) (20 * density), 0, (int) (20 * density));
		divTop.setLayoutParams(layoutParams);
		divTop.setBackgroundColor(getResources().getColor(R.color.colorAccent));
		itemsContainer.addView(divTop);
		// Create header row
		LinearLayout rowHeader = new LinearLayout(getActivity());
		rowHeader.setId(generateViewId(1));
		rowHeader.setOrientation(LinearLayout.HORIZONTAL);
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 0, 0, 0);
		rowHeader.setLayoutParams(layoutParams);
		itemsContainer.addView(rowHeader);
		// Create arrow
		final ImageView arrow = new ImageView(getActivity());
		arrow.setId(generateViewId(1));
		// expandCategory finds the arrow through this tag.
		arrow.setTag("image_arrow_" + categoryCode);
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		arrow.setLayoutParams(layoutParams);
		arrow.setImageResource(R.drawable.arrow_right);
		rowHeader.addView(arrow);
		// Create category name text view
		TextView textCategoryName = new TextView(getActivity());
		textCategoryName.setId(generateViewId(1));
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins((int) (10 * density), 0, (int) (10 * density),
				0);
		textCategoryName.setLayoutParams(layoutParams);
		textCategoryName.setGravity(Gravity.CENTER_VERTICAL);
		textCategoryName.setText(categoryName);
		textCategoryName.setTextColor(getResources().getColor(
				R.color.colorAccent));
		textCategoryName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		rowHeader.addView(textCategoryName);
		// Create content
		final LinearLayout content = new LinearLayout(getActivity());
		content.setId(generateViewId(1));
		// addItemCheckBox, addNotFoundMessage and expandCategory all find this column through this
		// tag, so it must stay "linear_content_" + key.
		content.setTag("linear_content_" + categoryCode);
		content.setOrientation(LinearLayout.VERTICAL);
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, (int) (10 * density), 0, 0);
		content.setLayoutParams(layoutParams);
		// Hide content
		content.setVisibility(View.GONE);
		itemsContainer.addView(content);
		// Create category description text view
		TextView textCategoryMessage = new TextView(getActivity());
		textCategoryMessage.setId(generateViewId(1));
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins((int) (20 * density), (int) (20 * density),
				(int) (20 * density), (int) (10 * density));
		textCategoryMessage.setLayoutParams(layoutParams);
		textCategoryMessage.setText(categoryMessage);
		textCategoryMessage.setTextColor(getResources().getColor(
				R.color.colorContrast));
		textCategoryMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		content.addView(textCategoryMessage);
		// Create bottom divider
		View divBottom = new View(getActivity());
		divBottom.setId(generateViewId(1));
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		layoutParams.setMargins(0, (int) (20 * density), 0, (int) (20 * density));
		divBottom.setLayoutParams(layoutParams);
		divBottom.setBackgroundColor(getResources().getColor(R.color.colorAccent));
		itemsContainer.addView(divBottom);
		// Set listener on row header
		rowHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (content.getVisibility() == View.VISIBLE) {
					// Collapse menu
					content.setVisibility(View.GONE);
					// Change arrow image
					arrow.setImageResource(R.drawable.arrow_right);
				} else {
					// Expand menu
					content.setVisibility(View.VISIBLE);
					// Change arrow image
					arrow.setImageResource(R.drawable.arrow_down);
				}
			}
		});
	}

	/**
	 * Called from onProgressUpdate during a scan. position is the decimal index sent with
	 * publishProgress, so the tag becomes, for example, "checkclean_log_files3" for the fourth log
	 * file, which is the same string the clean rebuilds. The section for categoryCode must exist,
	 * since content is used without a null check.
	 */
	private void addItemCheckBox(String position, String categoryCode,
			String itemPath) {
		// Get screen density
		float density = getActivity().getResources().getDisplayMetrics().density;
		// Get content
		LinearLayout content = (LinearLayout) root.findViewWithTag("linear_content_"
				+ categoryCode);
		// Create check box
		CheckBox checkBox = new CheckBox(getActivity());
		checkBox.setId(generateViewId(1));
		checkBox.setTag("check" + categoryCode + position);
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins((int) (20 * density), (int) (5 * density),
				(int) (20 * density), (int) (5 * density));
		checkBox.setLayoutParams(layoutParams);
		// Every found item starts checked, so it is cleaned unless the user unchecks it.
		checkBox.setChecked(true);
		// The checkbox shows the item string exactly as the Cleaner returned it.
		checkBox.setText(itemPath);
		checkBox.setTextColor(getResources().getColor(R.color.colorContrast));
		checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		content.addView(checkBox);
	}

	/**
	 * Shown when a category's scan returns an empty list; the text has no tag, so the clean loop
	 * never matches it.
	 */
	private void addNotFoundMessage(String categoryCode) {
		// Get content
		LinearLayout content = (LinearLayout) root.findViewWithTag("linear_content_"
				+ categoryCode);
		// Create text view
		TextView textNotFound = new TextView(getActivity());
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		textNotFound.setLayoutParams(layoutParams);
		textNotFound.setGravity(Gravity.CENTER);
		textNotFound.setText(getString(R.string.not_found));
		textNotFound.setTextColor(getResources().getColor(R.color.colorContrast));
		textNotFound.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		content.addView(textNotFound);
	}

	/**
	 * Expands only, unlike the header's toggle, and does nothing when either view can't be found
	 * by its tag.
	 */
	private void expandCategory(String categoryCode) {
		// Get content
		LinearLayout content = (LinearLayout) root.findViewWithTag("linear_content_"
				+ categoryCode);
		// Get arrow image
		ImageView arrow = (ImageView) root.findViewWithTag("image_arrow_"
				+ categoryCode);
		if (content != null && arrow != null) {
			// Expand content
			content.setVisibility(View.VISIBLE);
			// Change arrow image
			arrow.setImageResource(R.drawable.arrow_down);
		}
	}

	// Returns the first id, starting from the given one, not yet used in the root view
	private int generateViewId(int id) {
		// A linear walk upward through root; for example, if ids 1, 2 and 3 are taken, a call with
		// 1 returns 4. The search cost grows with the number of views added.
		while (root.findViewById(id) != null) {
			id++;
		}
		return id++;
	}

	/**
	 * Maps a resource name to its R.string id inside the app's package, returning 0 if no string
	 * has that name.
	 */
	private int getStringResourceId(String resourceName) {
		return getActivity().getResources().getIdentifier(resourceName,
				"string", getActivity().getPackageName());
	}

	/**
	 * Runs either the scan (mode 0) or the clean (mode 1) off the UI thread; any other mode shows
	 * no dialog and does no work. Both runs remount /system read-write first and read-only at the
	 * end.
	 */
	private class CleanerTask extends AsyncTask<String, String, String> {
		/**
		 * Created for each run in doInBackground, and then also used from the UI-thread runnables
		 * of the clean.
		 */
		Cleaner cleaner;
		/**
		 * Written and read only inside the runnables that run on the UI thread.
		 */
		CheckBox checkBox;
		int mode;
		/**
		 * Set when an exception ends doInBackground early, and used to pick the error toast
		 * instead of the success toast.
		 */
		boolean failed;

		CleanerTask(int mode) {
			this.mode = mode;
		}

		@Override
		protected void onPreExecute() {
			// Dismissing first keeps a dialog left over from an earlier run from staying on screen
			// under the new one.
			super.onPreExecute();
			// Dismiss progress dialog
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Show progress dialog
			if (mode == 0) {
				progressDialog = ProgressDialog.show(getActivity(),
						getString(R.string.please_wait),
						getString(R.string.scanning));
			} else if (mode == 1) {
				progressDialog = ProgressDialog.show(getActivity(),
						getString(R.string.please_wait),
						getString(R.string.cleaning));
			}
		}

		/**
		 * The inputs are ignored and the result is always null; what matters is the list fields
		 * and the UI updates made along the way.
		 */
		@Override
		protected String doInBackground(String... inputs) {
			// Returns before the remount, so nothing is run against /system when the fragment is
			// detached.
			if (getActivity() == null || !isAdded()) {
				return null;
			}
			// Uses the activity as its context; a new Cleaner is built for every run.
			this.cleaner = new Cleaner(getActivity());
			// Remount system partition as read-write
			this.cleaner
					.runCommand("mount -o remount,rw /system");
			// Each category below follows the same pattern: set the message, post it, fetch the
			// list, publish each entry with its index, and post a not-found text if the list is
			// empty. Any exception skips all remaining categories.
			try {
				if (this.mode == 0) {
					if (prefs.getBoolean("clean_memory", true)) {
						message = getString(R.string.scanning_memory);
						// Posted without waiting, so a later category can overwrite message before
						// this runnable runs, and the dialog then shows the newer text.
						getActivity().runOnUiThread(updateMessageRunnable);
						memoryItems = cleaner.getKillableProcesses();
						for (int i = 0; i < memoryItems.size(); i++) {
							// Sends index, key and item as strings; for three processes, the
							// indices "0", "1" and "2" become the checkbox tags used by the clean.
							publishProgress("" + i, "clean_memory",
									memoryItems.get(i));
						}
						// The not-found text is posted directly because onProgressUpdate only
						// handles the three-string item form.
						if (memoryItems.size() == 0) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									addNotFoundMessage("clean_memory");
								}
							});
						}
					}
					if (prefs.getBoolean("clean_empty_folders", true)) {
						message = getString(R.string.scanning_empty_folders);
						getActivity().runOnUiThread(updateMessageRunnable);
						// Primary external storage is always scanned; a second location may be
						// appended below.
						emptyFolderItems = cleaner
								.findEmptyDirectories(Environment
										.getExternalStorageDirectory());
						// Only when clean_ext_sdcard is on and ext_sd_location is non-empty.
						// Appended items continue the numbering; for example, four primary folders
						// and two more give indices 0 to 5. A failure there is printed and
						// dropped, so the primary results are still shown.
						if (prefs.getBoolean("clean_ext_sdcard", false)
								&& !prefs.getString("ext_sd_location", "")
										.equals("")) {
							try {
								emptyFolderItems.addAll(cleaner
										.findEmptyDirectories(new File(prefs
												.getString("ext_sd_location",
														""))));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						for (int i = 0; i < emptyFolderItems.size(); i++) {
							publishProgress("" + i, "clean_empty_folders",
									emptyFolderItems.get(i));
						}
						if (emptyFolderItems.size() == 0) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									addNotFoundMessage("clean_empty_folders");
								}
							});
						}
					}
					if (prefs.getBoolean("clean_dormant_folders", true)) {
						message = getString(R.string.scanning_dormant_folders);
						getActivity().runOnUiThread(updateMessageRunnable);
						dormantFolderItems = cleaner
								.getAndroidDataDirs(Environment
										.getExternalStorageDirectory());
						if (prefs.getBoolean("clean_ext_sdcard", false)
								&& !prefs.getString("ext_sd_location", "")
										.equals("")) {
							try {
								dormantFolderItems.addAll(cleaner
										.getAndroidDataDirs(new File(prefs
												.getString("ext_sd_location",
														""))));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						for (int i = 0; i < dormantFolderItems.size(); i++) {
							publishProgress("" + i, "clean_dormant_folders",
									dormantFolderItems.get(i));
						}
						if (dormantFolderItems.size() == 0) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									addNotFoundMessage("clean_dormant_folders");
								}
							});
						}
					}
					if (prefs.getBoolean("clean_temporary_files", true)) {
						message = getString(R.string.scanning_temporary_files);
						getActivity().runOnUiThread(updateMessageRunnable);
						temporaryFileItems = cleaner.getTmpFiles(Environment
								.getExternalStorageDirectory());
						if (prefs.getBoolean("clean_ext_sdcard", false)
								&& !prefs.getString("ext_sd_location", "")
										.equals("")) {
							try {
								temporaryFileItems.addAll(cleaner
										.getTmpFiles(new File(prefs.getString(
												"ext_sd_location", ""))));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						for (int i = 0; i < temporaryFileItems.size(); i++) {
							publishProgress("" + i, "clean_temporary_files",
									temporaryFileItems.get(i));
						}
						if (temporaryFileItems.size() == 0) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									addNotFoundMessage("clean_temporary_files");
								}
							});
						}
					}
					if (prefs.getBoolean("clean_log_files", true)) {
						message = getString(R.string.scanning_log_files);
						getActivity().runOnUiThread(updateMessageRunnable);
						logFileItems = cleaner.getLogFiles(Environment
								.getExternalStorageDirectory());
						if (prefs.getBoolean("clean_ext_sdcard", false)
								&& !prefs.getString("ext_sd_location", "")
										.equals("")) {
							try {
								logFileItems.addAll(cleaner
										.getLogFiles(new File(prefs.getString(
												"ext_sd_location", ""))));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						for (int i = 0; i < logFileItems.size(); i++) {
							publishProgress("" + i, "clean_log_files",
									logFileItems.get(i));
						}
						if (logFileItems.size() == 0) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									addNotFoundMessage("clean_log_files");
								}
							});
						}
					}
					if (prefs.getBoolean("clean_leftovers", true)) {
						message = getString(R.string.scanning_leftovers);
						getActivity().runOnUiThread(updateMessageRunnable);
						// This category, like memory, init scripts and app cache, has no
						// second-storage step.
						leftoverItems = cleaner.getSystemLogFiles();
						for (int i = 0; i < leftoverItems.size(); i++) {
							publishProgress("" + i, "clean_leftovers",
									leftoverItems.get(i));
						}
						if (leftoverItems.size() == 0) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									addNotFoundMessage("clean_leftovers");
								}
							});
						}
					}
					if (prefs.getBoolean("clean_init_d", true)) {
						message = getString(R.string.scanning_init_d_folder);
						getActivity().runOnUiThread(updateMessageRunnable);
						initDItems = cleaner.getInitScripts();
						for (int i = 0; i < initDItems.size(); i++) {
							publishProgress("" + i, "clean_init_d",
									initDItems.get(i));
						}
						if (initDItems.size() == 0) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									addNotFoundMessage("clean_init_d");
								}
							});
						}
					}
					if (prefs.getBoolean("clean_recovery_files", true)) {
						message = getString(R.string.scanning_recovery_files);
						getActivity().runOnUiThread(updateMessageRunnable);
						recoveryFileItems = cleaner.getLostDirFiles(Environment
								.getExternalStorageDirectory());
						if (prefs.getBoolean("clean_ext_sdcard", false)
								&& !prefs.getString("ext_sd_location", "")
										.equals("")) {
							try {
								recoveryFileItems.addAll(cleaner
										.getLostDirFiles(new File(prefs
												.getString("ext_sd_location",
														""))));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						for (int i = 0; i < recoveryFileItems.size(); i++) {
							publishProgress("" + i, "clean_recovery_files",
									recoveryFileItems.get(i));
						}
						if (recoveryFileItems.size() == 0) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									addNotFoundMessage("clean_recovery_files");
								}
							});
						}
					}
					if (prefs.getBoolean("clean_gallery_thumbnails", true)) {
						message = getString(R.string.scanning_gallery_thumbnails);
						getActivity().runOnUiThread(updateMessageRunnable);
						galleryThumbnailItems = cleaner
								.getThumbnailFiles(Environment
										.getExternalStorageDirectory());
						if (prefs.getBoolean("clean_ext_sdcard", false)
								&& !prefs.getString("ext_sd_location", "")
										.equals("")) {
							try {
								galleryThumbnailItems.addAll(cleaner
										.getThumbnailFiles(new File(prefs
												.getString("ext_sd_location",
														""))));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						for (int i = 0; i < galleryThumbnailItems.size(); i++) {
							publishProgress("" + i, "clean_gallery_thumbnails",
									galleryThumbnailItems.get(i));
						}
						if (galleryThumbnailItems.size() == 0) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									addNotFoundMessage("clean_gallery_thumbnails");
								}
							});
						}
					}
					if (prefs.getBoolean("clean_app_cache", true)) {
						message = getString(R.string.scanning_app_cache);
						getActivity().runOnUiThread(updateMessageRunnable);
						appCacheItems = cleaner.getAppCacheDirs();
						for (int i = 0; i < appCacheItems.size(); i++) {
							publishProgress("" + i, "clean_app_cache",
									appCacheItems.get(i));
						}
						if (appCacheItems.size() == 0) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									addNotFoundMessage("clean_app_cache");
								}
							});
						}
					}
				} else if (this.mode == 1) {
					// Cleaning walks the lists kept from the scan, by index. Each item is handled
					// on the UI thread through its checkbox, and waited for, so an item the user
					// unchecked is skipped. Either way its checkbox is removed.
					if (prefs.getBoolean("clean_memory", true)) {
						message = getString(R.string.cleaning_memory);
						getActivity().runOnUiThread(updateMessageRunnable);
						for (int i = 0; i < memoryItems.size(); i++) {
							// Skip this part if the fragment is no longer attached
							if (getActivity() == null || !isAdded()) {
								return null;
							}
							final int index = i;
							// Waiting keeps one item's lookup, action and removal finished before
							// the next index starts, and any exception from the runnable reaches
							// the catch below. Note that the cleaner's work for each item runs on
							// the UI thread.
							runOnUiThreadAndWait(new Runnable() {
								@Override
								public void run() {
									checkBox = (CheckBox) root
											.findViewWithTag("checkclean_memory"
													+ index);
									// If no view carries the rebuilt tag, the item is left alone.
									if (checkBox != null) {
										if (checkBox.isChecked()) {
											cleaner.restartApp(memoryItems
													.get(index));
										}
										((ViewManager) checkBox.getParent())
												.removeView(checkBox);
									}
								}
							});
						}
					}
					// Same per-index pattern as memory, but each checked item is passed to
					// cleaner.deletePath; the lists of all later categories are handled the same
					// way.
					if (prefs.getBoolean("clean_empty_folders", true)) {
						message = getString(R.string.cleaning_empty_folders);
						getActivity().runOnUiThread(updateMessageRunnable);
						for (int i = 0; i < emptyFolderItems.size(); i++) {
							// Skip this part if the fragment is no longer attached
							if (getActivity() == null || !isAdded()) {
								return null;
							}
							final int index = i;
							runOnUiThreadAndWait(new Runnable() {
								@Override
								public void run() {
									checkBox = (CheckBox) root
											.findViewWithTag("checkclean_empty_folders"
													+ index);
									if (checkBox != null) {
										if (checkBox.isChecked()) {
											cleaner.deletePath(emptyFolderItems
													.get(index));
										}
										((ViewManager) checkBox.getParent())
												.removeView(checkBox);
									}
								}
							});
						}
					}
					// Deletes checked entries from the dormant-folder list, including any taken
					// from the second storage location.
					if (prefs.getBoolean("clean_dormant_folders", true)) {
						message = getString(R.string.cleaning_dormant_folders);
						getActivity().runOnUiThread(updateMessageRunnable);
						for (int i = 0; i < dormantFolderItems.size(); i++) {
							// Skip this part if the fragment is no longer attached
							if (getActivity() == null || !isAdded()) {
								return null;
							}
							final int index = i;
							runOnUiThreadAndWait(new Runnable() {
								@Override
								public void run() {
									checkBox = (CheckBox) root
											.findViewWithTag("checkclean_dormant_folders"
													+ index);
									if (checkBox != null) {
										if (checkBox.isChecked()) {
											cleaner.deletePath(dormantFolderItems
													.get(index));
										}
										((ViewManager) checkBox.getParent())
												.removeView(checkBox);
									}
								}
							});
						}
					}
					// Deletes checked temporary files by their scan index.
					if (prefs.getBoolean("clean_temporary_files", true)) {
						message = getString(R.string.cleaning_temporary_files);
						getActivity().runOnUiThread(updateMessageRunnable);
						for (int i = 0; i < temporaryFileItems.size(); i++) {
							// Skip this part if the fragment is no longer attached
							if (getActivity() == null || !isAdded()) {
								return null;
							}
							final int index = i;
							runOnUiThreadAndWait(new Runnable() {
								@Override
								public void run() {
									checkBox = (CheckBox) root
											.findViewWithTag("checkclean_temporary_files"
													+ index);
									if (checkBox != null) {
										if (checkBox.isChecked()) {
											cleaner.deletePath(temporaryFileItems
													.get(index));
										}
										((ViewManager) checkBox.getParent())
												.removeView(checkBox);
									}
								}
							});
						}
					}
					// Deletes checked log files by their scan index.
					if (prefs.getBoolean("clean_log_files", true)) {
						message = getString(R.string.cleaning_log_files);
						getActivity().runOnUiThread(updateMessageRunnable);
						for (int i = 0; i < logFileItems.size(); i++) {
							// Skip this part if the fragment is no longer attached
							if (getActivity() == null || !isAdded()) {
								return null;
							}
							final int index = i;
							runOnUiThreadAndWait(new Runnable() {
								@Override
								public void run() {
									checkBox = (CheckBox) root
											.findViewWithTag("checkclean_log_files"
													+ index);
									if (checkBox != null) {
										if (checkBox.isChecked()) {
											cleaner.deletePath(logFileItems
													.get(index));
										}
										((ViewManager) checkBox.getParent())
												.removeView(checkBox);
									}
								}
							});
						}
					}
					// Deletes checked entries from the list filled by getSystemLogFiles.
					if (prefs.getBoolean("clean_leftovers", true)) {
						message = getString(R.string.cleaning_leftovers);
						getActivity().runOnUiThread(updateMessageRunnable);
						for (int i = 0; i < leftoverItems.size(); i++) {
							// Skip this part if the fragment is no longer attached
							if (getActivity() == null || !isAdded()) {
								return null;
							}
							final int index = i;
							runOnUiThreadAndWait(new Runnable() {
								@Override
								public void run() {
									checkBox = (CheckBox) root
											.findViewWithTag("checkclean_leftovers"
													+ index);
									if (checkBox != null) {
										if (checkBox.isChecked()) {
											cleaner.deletePath(leftoverItems
													.get(index));
										}
										((ViewManager) checkBox.getParent())
												.removeView(checkBox);
									}
								}
							});
						}
					}
					// Deletes checked entries from the init-script list.
					if (prefs.getBoolean("clean_init_d", true)) {
						message = getString(R.string.cleaning_init_d_folder);
						getActivity().runOnUiThread(updateMessageRunnable);
						for (int i = 0; i < initDItems.size(); i++) {
							// Skip this part if the fragment is no longer attached
							if (getActivity() == null || !isAdded()) {
								return null;
							}
							final int index = i;
							runOnUiThreadAndWait(new Runnable() {
								@Override
								public void run() {
									checkBox = (CheckBox) root
											.findViewWithTag("checkclean_init_d"
													+ index);
									if (checkBox != null) {
										if (checkBox.isChecked()) {
											cleaner.deletePath(initDItems
													.get(index));
										}
										((ViewManager) checkBox.getParent())
												.removeView(checkBox);
									}
								}
							});
						}
					}
					// Deletes checked recovery-file entries by their scan index.
					if (prefs.getBoolean("clean_recovery_files", true)) {
						message = getString(R.string.cleaning_recovery_files);
						getActivity().runOnUiThread(updateMessageRunnable);
						for (int i = 0; i < recoveryFileItems.size(); i++) {
							// Skip this part if the fragment is no longer attached
							if (getActivity() == null || !isAdded()) {
								return null;
							}
							final int index = i;
							runOnUiThreadAndWait(new Runnable() {
								@Override
								public void run() {
									checkBox = (CheckBox) root
											.findViewWithTag("checkclean_recovery_files"
													+ index);
									if (checkBox != null) {
										if (checkBox.isChecked()) {
											cleaner.deletePath(recoveryFileItems
													.get(index));
										}
										((ViewManager) checkBox.getParent())
												.removeView(checkBox);
									}
								}
							});
						}
					}
					// Deletes checked thumbnail entries by their scan index.
					if (prefs.getBoolean("clean_gallery_thumbnails", true)) {
						message = getString(R.string.cleaning_gallery_thumbnails);
						getActivity().runOnUiThread(updateMessageRunnable);
						for (int i = 0; i < galleryThumbnailItems.size(); i++) {
							// Skip this part if the fragment is no longer attached
							if (getActivity() == null || !isAdded()) {
								return null;
							}
							final int index = i;
							runOnUiThreadAndWait(new Runnable() {
								@Override
								public void run() {
									checkBox = (CheckBox) root
											.findViewWithTag("checkclean_gallery_thumbnails"
													+ index);
									if (checkBox != null) {
										if (checkBox.isChecked()) {
											cleaner.deletePath(galleryThumbnailItems
													.get(index));
										}
										((ViewManager) checkBox.getParent())
												.removeView(checkBox);
									}
								}
							});
						}
					}
					// Deletes checked app-cache entries, the last category in key order.
					if (prefs.getBoolean("clean_app_cache", true)) {
						message = getString(R.string.cleaning_app_cache);
						getActivity().runOnUiThread(updateMessageRunnable);
						for (int i = 0; i < appCacheItems.size(); i++) {
							// Skip this part if the fragment is no longer attached
							if (getActivity() == null || !isAdded()) {
								return null;
							}
							final int index = i;
							runOnUiThreadAndWait(new Runnable() {
								@Override
								public void run() {
									checkBox = (CheckBox) root
											.findViewWithTag("checkclean_app_cache"
													+ index);
									if (checkBox != null) {
										if (checkBox.isChecked()) {
											cleaner.deletePath(appCacheItems
													.get(index));
										}
										((ViewManager) checkBox.getParent())
												.removeView(checkBox);
									}
								}
							});
						}
					}
				}
			} catch (final Exception e) {
				e.printStackTrace();
				// Catches any exception, including ExecutionException from runOnUiThreadAndWait,
				// which stops all remaining categories; the finally block still remounts /system
				// read-only.
				failed = true;
			} finally {
				// Mount system partition as read-only
				this.cleaner
						.runCommand("mount -o remount,ro /system");
			}
			return null;
		}

		/** Runs the runnable on the UI thread and waits for it to end. */
		private void runOnUiThreadAndWait(Runnable runnable) throws Exception {
			// Wraps the runnable so it has a result to wait on; the result is null because only
			// completion matters.
			FutureTask<Void> task = new FutureTask<Void>(runnable, null);
			getActivity().runOnUiThread(task);
			// Blocks the background thread until the UI thread has run the task; if the runnable
			// threw, get rethrows it wrapped in an ExecutionException.
			task.get();
		}

		/**
		 * Runs on the UI thread once for each publishProgress call; only the scan publishes
		 * anything.
		 */
		@Override
		protected void onProgressUpdate(String... inputs) {
			// Skip this part if the fragment is no longer attached
			if (getActivity() == null || !isAdded()) {
				return;
			}
			// Add retrieved item checkbox
			if (mode == 0) {
				// The order is fixed by the publishProgress calls: index, then key, then item.
				String position = inputs[0];
				String categoryCode = inputs[1];
				String itemPath = inputs[2];
				addItemCheckBox(position, categoryCode, itemPath);
			}
		}

		/**
		 * Dismisses the dialog before the attachment check, so it is closed even if the fragment
		 * has been detached.
		 */
		@Override
		protected void onPostExecute(String result) {
			// Dismiss progress dialog
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Skip this part if the fragment is no longer attached
			if (getActivity() == null || !isAdded()) {
				return;
			}
			// Show the outcome
			if (mode == 0) {
				// A scan that failed partway still expands the sections and switches the button,
				// so items found before the error can still be cleaned.
				Toast.makeText(getActivity(),
						getString(failed ? R.string.error_messager : R.string.successfully_scanned),
						Toast.LENGTH_SHORT).show();
				// Expand enabled items
				for (String k : cleanOptionKeys) {
					// The same default of true as elsewhere; expandCategory ignores keys whose
					// section is missing.
					if (prefs.getBoolean(k, true)) {
						expandCategory(k);
					}
				}
				// Change button
				buttonIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.clean_icon));
				buttonText.setText(getString(R.string.clean).toUpperCase());
				// Replaces the scan listener; there is no enabled-item check here, since a scan
				// only ran if at least one category was enabled.
				buttonLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A new task again, because the finished scan task can't be reused.
						new CleanerTask(1).execute();
					}
				});
			} else if (mode == 1) {
				Toast.makeText(getActivity(),
						getString(failed ? R.string.error_messager : R.string.successfully_cleaned),
						Toast.LENGTH_SHORT).show();
				// Replaces this fragment with a new CleanerParentFragment in R.id.container;
				// commitAllowingStateLoss lets the commit go through even after the activity's
				// state has been saved.
				getActivity()
						.getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.container, new CleanerParentFragment(),
								"CleaningParentFragment").commitAllowingStateLoss();
			}
		}
	}
}
