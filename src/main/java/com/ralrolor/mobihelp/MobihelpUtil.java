package com.ralrolor.mobihelp;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.ralrolor.mobihelp.service.request.RequestSender;
import com.ralrolor.mobihelp.service.request.ServiceRequest;

/** Mobihelp's helpers for its screens and the network. */
public class MobihelpUtil {

    /** Whether a network is connected (or, with connecting, on its way). */
    public static boolean isNetworkAvailable(Context context, boolean connecting) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // No active network gives false. With connecting false only a connected network counts;
        // with true a network still connecting counts too.
        return network != null && (network.isConnected() || (connecting && network.isConnectedOrConnecting()));
    }

    /** Sets the screen's title. */
    public static void setTitle(Activity activity, int titleRes) {
        activity.setTitle(titleRes);
    }

    /** Lets the action bar's home lead back. */
    public static void showHomeAsUp(Activity activity) {
        // A screen without an action bar gets null here, and nothing happens.
        if (activity.getActionBar() != null) {
            activity.getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /** Tells that support is closed. */
    public static void showSupportDisabled(Activity activity) {
        Toast.makeText(activity, R.string.mobihelp_error_support_section_disabled, Toast.LENGTH_LONG).show();
    }

    /** Fetches the tickets from the desk. */
    public static void fetchTickets(Context context) {
        // -1 because a fetch names no ticket row.
        RequestSender.send(context, new ServiceRequest(ServiceRequest.FETCH_TICKETS, -1));
    }
}
