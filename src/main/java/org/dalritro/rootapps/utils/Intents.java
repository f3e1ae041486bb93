package org.dalritro.rootapps.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class Intents {
	/** The system installer for the APK file. */
	public static void startInstallIntent(Activity activity, File apk) {
		// The package archive MIME type on the file URI makes the system installer take the file.
		activity.startActivity(new Intent(Intent.ACTION_VIEW)
				.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive"));
	}
}
