package com.mivavan.ru;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.text.format.Formatter;

import java.io.File;
import java.util.Comparator;

/**
 * An installed app as the app manager lists it: name, package, flags, size of its APK, install
 * time, and its states (frozen, deleted, backed up).
 */
public class App {
	/**
	 * These are bit flags combined in mState, so an app can be frozen and backed up at once (1 | 4
	 * = 5).
	 */
	public static final int STATE_FREEZE = 1;
	public static final int STATE_DELETE = 2;
	public static final int STATE_BACKUP = 4;

	private final String mPackage;
	private final String mName;
	private final int mFlags;
	private final long mSize;
	private final long mInstallTime;
	private final String mSourceDir;
	private final PackageManager mPm;
	private int mState;

	public boolean mChecked;
	public boolean isIconLoaded;
	public Drawable cachedIcon;
	public boolean isUninstalled;

	public App(PackageManager pm, PackageInfo info) {
		ApplicationInfo app = info.applicationInfo;
		mPm = pm;
		mPackage = info.packageName;
		mName = app.loadLabel(pm).toString();
		mFlags = app.flags;
		mSourceDir = app.sourceDir;
		// Only the base APK's length is counted. A null sourceDir gives 0, and File.length() is
		// also 0 for an unreadable path.
		mSize = mSourceDir == null ? 0 : new File(mSourceDir).length();
		mInstallTime = info.firstInstallTime;
		// A disabled app starts out frozen. The other states come only through addState.
		if (!app.enabled) {
			mState |= STATE_FREEZE;
		}
	}

	public String getPackage() {
		return mPackage;
	}

	public String getName() {
		return mName;
	}

	public int getFlags() {
		return mFlags;
	}

	public long getSize() {
		return mSize;
	}

	public String getSize(Context context) {
		return Formatter.formatFileSize(context, mSize);
	}

	public boolean isSystemApp() {
		return (mFlags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}

	public void addState(int state) {
		mState |= state;
	}

	public void removeState(int state) {
		mState &= ~state;
	}

	public boolean isFrozen() {
		return (mState & STATE_FREEZE) != 0;
	}

	public boolean isDelete() {
		return (mState & STATE_DELETE) != 0;
	}

	public boolean isBackup() {
		return (mState & STATE_BACKUP) != 0;
	}

	/** The app's icon drawn on a bitmap, or null when the package is gone. */
	public Bitmap getIcon() {
		Drawable icon;
		try {
			icon = mPm.getApplicationIcon(mPackage);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
		if (icon instanceof BitmapDrawable) {
			// This is the drawable's own bitmap, so callers should not recycle or alter it.
			return ((BitmapDrawable) icon).getBitmap();
		}
		// A drawable with no intrinsic width (-1) still gets a 1x1 bitmap instead of a failing
		// createBitmap. The bitmap is square and sized from the width only.
		int size = Math.max(1, icon.getIntrinsicWidth());
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		icon.setBounds(0, 0, size, size);
		icon.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** A listed app leaves the list once its package is gone. */
	public boolean shouldBeRemove(Context context) {
		return !PackageUtil.hasPackage(context, mPackage);
	}

	/** The system's details screen of the app. */
	public void showAppDetail(Activity activity) {
		activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", mPackage, null)));
	}

	/** The system's uninstall screen for the app. */
	public void showUninstall(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", mPackage, null)));
	}

	/** Filters match this. */
	@Override
	public String toString() {
		return mName;
	}

	public static class AppNameComparatorAZ implements Comparator<App> {
		public int compare(App a, App b) {
			// Case-insensitive, so "camera" and "Camera" sort next to each other.
			return a.mName.compareToIgnoreCase(b.mName);
		}
	}

	public static class AppSizeComparator90 implements Comparator<App> {
		public int compare(App a, App b) {
			// The arguments are swapped, so the largest APK comes first.
			return Long.compare(b.mSize, a.mSize);
		}
	}

	/** Newest install first. */
	public static class AppInstallComparator90 implements Comparator<App> {
		public int compare(App a, App b) {
			return Long.compare(b.mInstallTime, a.mInstallTime);
		}
	}

	/** Frozen apps first, then by name. */
	public static class AppStateComparatorM implements Comparator<App> {
		public int compare(App a, App b) {
			if (a.isFrozen() != b.isFrozen()) {
				return a.isFrozen() ? -1 : 1;
			}
			return a.mName.compareToIgnoreCase(b.mName);
		}
	}

	/** Updated system apps first, then the others, each by name. */
	public static class SystemTypeComparator implements Comparator<App> {
		public int compare(App a, App b) {
			// FLAG_UPDATED_SYSTEM_APP is set on a system app that has an update installed over its
			// system image.
			boolean aUpdated = (a.mFlags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
			boolean bUpdated = (b.mFlags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
			if (aUpdated != bUpdated) {
				return aUpdated ? -1 : 1;
			}
			return a.mName.compareToIgnoreCase(b.mName);
		}
	}
}
