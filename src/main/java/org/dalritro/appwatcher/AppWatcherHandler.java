package org.dalritro.appwatcher;

import android.app.ActivityManager;
import android.content.Context;

import com.mivavan.ru.CmdUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Watcher Handler that disables watched packages once they are no longer
 * among the running tasks.
 */
public class AppWatcherHandler implements ActivityWatcher.WatcherHandler {
	private Context mContext;
	private ActivityManager mAM;

	public AppWatcherHandler(Context context) {
		mContext = context;
		mAM = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
	}

	@Override
	public void activityResuming(int pid) {
		// Only the 20 most recent tasks are seen; a watched app outside them counts as not running
		// and is disabled.
		List<ActivityManager.RunningTaskInfo> listTask = mAM
				.getRunningTasks(20);

		ArrayList<String> appRunning = new ArrayList<String>();
		for (ActivityManager.RunningTaskInfo task : listTask) {

			appRunning.add(task.topActivity.getPackageName());
		}

		ArrayList<String> appToDestroy = WatcherService.getPackageToWatch();
		// iterate over a copy, the watched list is changed inside the loop
		for (String app : new ArrayList<String>(appToDestroy)) {
			if (!appRunning.contains(app)) {
				// Disables every watched package missing from that list, then drops it, which
				// stops the service once none remain.
				new CmdUtil(mContext).disable(app);
				WatcherService.removePackageToWatcher(mContext, app);
			}
		}
	}

	@Override
	public void closingSystemDialogs(String reason) {

	}

}
