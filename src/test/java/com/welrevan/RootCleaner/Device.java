package com.welrevan.RootCleaner;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;

/** The device folder of the stand-in su (DEVICE_ROOT, set by the pom for tests). */
public final class Device {
	/**
	 * new File(null) throws NullPointerException, so an unset DEVICE_ROOT fails the class at load.
	 */
	public static final File ROOT = new File(System.getenv("DEVICE_ROOT"));

	private Device() {
	}

	/** A device path such as /data/anr, in the device folder. */
	public static File file(String devicePath) {
		// new File(ROOT, "/data/anr") resolves under ROOT; a leading slash does not leave it.
		return new File(ROOT, devicePath);
	}

	public static File touch(File file) throws IOException {
		// createNewFile leaves an existing file as it is.
		file.getParentFile().mkdirs();
		file.createNewFile();
		return file;
	}

	/** A launcher, as every phone has: the Cleaner spares it. */
	public static void addLauncher(Context context) {
		ComponentName home = new ComponentName("com.example.launcher", "com.example.launcher.Home");
		// The IfNotPresent call keeps repeated setUp runs from adding the activity twice.
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(home);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_HOME);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(home, filter);
	}

	/** The app's external storage, emptied. */
	public static File storage() {
		File storage = Environment.getExternalStorageDirectory();
		// Deleted and recreated so leftovers from earlier tests never show up in a scan.
		delete(storage);
		storage.mkdirs();
		return storage;
	}

	/** An installed app as the PackageManager reports it. */
	public static PackageInfo install(String pkg, String label, boolean enabled, boolean system, String sourceDir) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.enabled = enabled;
		info.applicationInfo.sourceDir = sourceDir;
		// Only FLAG_SYSTEM may be set; every other flag is cleared.
		info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		return info;
	}

	/** What the device programs were asked, since the last clear. */
	public static String log() throws IOException {
		File log = file("device.log");
		// A missing log reads as "", so tests can assert that nothing ran.
		return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
	}

	public static void clear() {
		// mkdirs first, because listFiles returns null for a folder that does not exist.
		ROOT.mkdirs();
		for (File child : ROOT.listFiles()) {
			delete(child);
		}
	}

	public static void delete(File file) {
		// listFiles is null for plain files, which ends the recursion. Children go first because
		// File.delete fails on a non-empty folder. Failures are ignored.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
