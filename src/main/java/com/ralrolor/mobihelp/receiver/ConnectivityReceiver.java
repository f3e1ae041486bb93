/*
 * Reacts to connectivity broadcasts: when MobihelpUtil reports a network, a ResendRequestAction is
 * sent through RequestSender; otherwise the change is only logged. A static timestamp throttles
 * the resends.
 */
package com.ralrolor.mobihelp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralrolor.mobihelp.MobihelpUtil;
import com.ralrolor.mobihelp.service.request.RequestSender;
import com.ralrolor.mobihelp.service.request.ResendRequestAction;

/**
 * Resends queued requests through RequestSender when connectivity returns.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
  /**
   * Static, so it is shared across receiver instances; starting at 0 lets the first reconnect
   * always pass.
   */
  private static long lastReconnectTime = 0;

  @Override
  public void onReceive(Context context, Intent intent) {

    if (MobihelpUtil.isNetworkAvailable(context, false)) {

      long currentTime = System.currentTimeMillis();
      
      /**
       * Repeated connectivity broadcasts arriving within 500 ms of the last
       * reconnect are ignored.
       */
      if ((currentTime - ConnectivityReceiver.lastReconnectTime) > 500) {
        // Updated only when a resend is sent, so broadcasts at 1000, 1300 and 1600 ms resend at
        // 1000 and 1600.
        ConnectivityReceiver.lastReconnectTime = currentTime;
        Log.d("MOBIHELP", "Reconnecting to Network Retrying messages");
        ResendRequestAction request = new ResendRequestAction();
        RequestSender.send(context, request);
      }
    } else {
      Log.d("MOBIHELP", "Network state changed but no connection");
    }
  }
}
