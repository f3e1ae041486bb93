/*
 * Records screen-on and screen-off broadcasts in a shared static flag and passes each one to the
 * running TriggersMonitorService instance, if one exists. On screen-on it also asks the system to
 * start that service; when debug logging is enabled, the time spent handling the broadcast is
 * logged.
 */
package net.norvatra.basicsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import net.norvatra.basicsdk.logging.DebugLog;

public class ScreenReceiver extends BroadcastReceiver {

    /**
     * Public and static, so any code in the process can read it; it starts true and is changed
     * only in onReceive.
     */
    public static boolean screenOn = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        long t0 = System.currentTimeMillis();
        TriggersMonitorService service = TriggersMonitorService.getInstance();

        // A screen-off broadcast with no running service only records the state.
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            if (DebugLog.isDebugEnabled()) {
                Log.d("Triggers", "screen is off");
            }
            screenOn = false;

            if (service == null) {
                if (DebugLog.isErrorEnabled()) {
                    Log.e("Triggers-ScreenReceiver", "service is not running");
                }
                return;
            }

            service.onScreenOff();

        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            if (DebugLog.isDebugEnabled()) {
                Log.d("Triggers", "screen is on");
            }

            // The service reference was fetched before this call, so a service started just now is
            // not notified here.
            context.startService(new Intent(context, TriggersMonitorService.class));

            if (service != null) {
                service.onScreenOn();
            }
            // Set after onScreenOn, so during that call the flag still reads false; on screen-off
            // the flag is cleared before the service is told.
            screenOn = true;
        }

        long t1 = System.currentTimeMillis();
        if (DebugLog.isDebugEnabled()) {
            Log.d("Triggers-ScreenReceiver", " time=" + (t1 - t0));
        }
    }

}
