package com.welrevan.RootCleaner;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows free memory and storage and the last quick and full cleaning logs. getInfo() refreshes
 * the shown screen with the static prefs and activityMgr.
 */
public class InfoFragment extends Fragment {
	/**
	 * These are static so getInfo can be called from elsewhere without a fragment instance. They
	 * are set in onCreateView.
	 */
	static SharedPreferences prefs;
	static ActivityManager activityMgr;
	private static TextView infoText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_info, container, false);
		infoText = (TextView) root.findViewById(R.id.info_text);
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		activityMgr = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		getInfo();
		return root;
	}

	@Override
	public void onDestroyView() {
		// Without the view, getInfo does nothing until onCreateView runs again.
		infoText = null;
		super.onDestroyView();
	}

	public static void getInfo() {
		// Returns quietly before the first onCreateView and after onDestroyView.
		if (infoText == null || prefs == null || activityMgr == null) {
			return;
		}
		Context context = infoText.getContext();
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityMgr.getMemoryInfo(memoryInfo);
		StatFs storage = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Bytes to MB, rounded down by integer division: 1.5 GB free shows as 1536.
		long mb = 1024 * 1024;
		infoText.setText(context.getString(R.string.info_memory, memoryInfo.availMem / mb, memoryInfo.totalMem / mb)
				+ "\n" + context.getString(R.string.info_storage, storage.getAvailableBytes() / mb, storage.getTotalBytes() / mb)
				+ "\n\n" + prefs.getString("quick_cleaning_log", "")
				+ "\n" + prefs.getString("full_cleaning_log", ""));
	}
}
