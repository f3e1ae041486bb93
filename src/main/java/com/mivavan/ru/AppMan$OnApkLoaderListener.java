package com.mivavan.ru;

/** Told of the APK files AppMan finds on the storage. */
public interface AppMan$OnApkLoaderListener {
	void onApkAdded(ApkFileItem item);

	void onApkChanged(ApkFileItem item);

	void onApkLoaded();

	void onApkRemoved(ApkFileItem item);
}
