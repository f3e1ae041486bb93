package com.mivavan.about;

import android.content.Context;
import android.content.Intent;

import com.ralrolor.mobihelp.activity.TicketListActivity;

import org.dalritro.rootapps.utils.Util;

public class Intents {
	/** The app's store page. */
	public static void startMarketAppActivity(Context context, String pkg) {
		// Util decides how the store page opens; this method only passes the package along.
		Util.onMarketAppLaunch(context, pkg);
	}

	/** The support tickets screen. */
	public static void openMivaVanSupport(Context context) {
		// This is an explicit intent, so TicketListActivity must be declared in this app's
		// manifest.
		context.startActivity(new Intent(context, TicketListActivity.class));
	}
}
