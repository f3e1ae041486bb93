package net.norvatra.basicsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import net.norvatra.basicsdk.util.DebugFlags;

public class BootReceiver extends BroadcastReceiver {
	final String logTag = getClass().getPackage() + ":"
			+ getClass().getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if (DebugFlags.isInfoLoggingEnabled())
				Log.i(logTag, "Starting Service on Boot");

			// The service is started first, but getInstance can still be null right after, because
			// the start is asynchronous.
			context.startService(new Intent(context,
					TriggersMonitorService.class));

			TriggersMonitorService srv = TriggersMonitorService.getInstance();
			if (srv != null) {
				srv.reportBoot();
			} else {

				// the service is not up yet; poll until it is available
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							TriggersMonitorService triggerService = TriggersMonitorService
									.getInstance();
							// Polls once a second with no upper limit; the thread ends only when
							// an instance appears or the sleep is interrupted.
							while (triggerService == null) {
								Thread.sleep(1000);
								triggerService = TriggersMonitorService
										.getInstance();
							}
							triggerService.reportBoot();
						} catch (InterruptedException e) {

							if (DebugFlags.isErrorLoggingEnabled()) {
								e.printStackTrace();
							}
							if (DebugFlags.isErrorLoggingEnabled())
								Log.e(logTag, "failed to start service on boot",
										e);
						}

					}
				}).start();
			}

		} catch (Exception e) {

			// Any exception from starting the service is caught here, so the receiver itself never
			// throws.
			if (DebugFlags.isErrorLoggingEnabled())
				e.printStackTrace();
		}
	}
}
