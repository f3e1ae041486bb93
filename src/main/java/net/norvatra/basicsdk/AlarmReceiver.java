package net.norvatra.basicsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * Nothing happens on receipt; the broadcast scheduled by SRProcess.onTaskRemoved arrives here.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
