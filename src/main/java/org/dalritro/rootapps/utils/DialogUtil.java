package org.dalritro.rootapps.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.welrevan.RootCleaner.R;

/**
 * Dialogs shared by the screens.
 */
public class DialogUtil {
	/** Tells that the action is for the pro version and offers its store page. */
	public static AlertDialog createGoProDialog(final Activity activity, final String proPackage) {
		// Cancel closes the dialog with no action. The upgrade button opens the store page for
		// proPackage.
		return new AlertDialog.Builder(activity)
				.setTitle(R.string.go_pro_title)
				.setMessage(R.string.go_pro_message)
				.setPositiveButton(R.string.go_pro_upgrade, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Util.onMarketAppLaunch(activity, proPackage);
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.create();
	}
}
