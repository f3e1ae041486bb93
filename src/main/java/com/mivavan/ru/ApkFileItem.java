package com.mivavan.ru;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * An APK file on the storage: its app's name, package and version, and its state against the
 * installed version: 1 older, 2 current, 3 newer, 4 not installed.
 */
public class ApkFileItem {
	public static final int STATE_OLDER = 1;
	public static final int STATE_CURRENT = 2;
	public static final int STATE_NEWER = 3;
	public static final int STATE_NOT_INSTALLED = 4;

	private final File mFile;
	/** The length the file had when it was read, so a deleted item still counts what it held. */
	private final long mSize;
	private final String mName;
	private final String mPkg;
	private final Drawable mIcon;
	private final int mState;
	public final int versionCode;
	public boolean isChecked;

	/** Null when the file is not an APK the system can read. */
	public static ApkFileItem create(Context context, File file) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), 0);
		// getPackageArchiveInfo returns null for files it can't parse, so callers must skip null
		// items.
		return archive == null ? null : new ApkFileItem(pm, file, archive);
	}

	private ApkFileItem(PackageManager pm, File file, PackageInfo archive) {
		mFile = file;
		mSize = file.length();
		mPkg = archive.packageName;
		versionCode = archive.versionCode;
		ApplicationInfo app = archive.applicationInfo;
		String name = null;
		Drawable icon = null;
		if (app != null) {
			// loadLabel and loadIcon read resources from these paths, so both must point at the
			// archive before either call.
			app.sourceDir = file.getAbsolutePath();
			app.publicSourceDir = file.getAbsolutePath();
			name = String.valueOf(app.loadLabel(pm));
			icon = app.loadIcon(pm);
		}
		// A missing or empty label, or one equal to the package name, falls back to the file name
		// (e.g. "base.apk").
		mName = name == null || name.isEmpty() || name.equals(mPkg) ? file.getName() : name;
		mIcon = icon;
		int state;
		try {
			// Only versionCode is compared, never the version name. Example: an archive with 12
			// against an installed 10 gives STATE_NEWER.
			int installed = pm.getPackageInfo(mPkg, PackageManager.MATCH_DISABLED_COMPONENTS).versionCode;
			state = versionCode < installed ? STATE_OLDER : versionCode == installed ? STATE_CURRENT : STATE_NEWER;
		} catch (PackageManager.NameNotFoundException e) {
			state = STATE_NOT_INSTALLED;
		}
		mState = state;
	}

	public File getFile() {
		return mFile;
	}

	public String getName() {
		return mName;
	}

	public String getPkg() {
		return mPkg;
	}

	public long getSize() {
		return mSize;
	}

	public Drawable getIcon() {
		return mIcon;
	}

	public int getState() {
		return mState;
	}

	/** Filters match this. */
	@Override
	public String toString() {
		return mName;
	}
}
