/*
 * Receives package broadcasts while an uninstall run is in progress. When a broadcast names the
 * app at the fragment's current index, it sends message 1 to the fragment's handler and counts a
 * point through AdUtil. register and unregister attach it to the fragment's activity and detach
 * it, and any failure in them is ignored.
 */
package com.mivavan.ru.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.mivavan.ru.App;

import org.dalritro.ad.AdUtil;

/**
 * Advances the uninstall run on a package add, change or remove broadcast for the app being
 * removed.
 */
class ApplicationChangeReceiver extends BroadcastReceiver {

    final UninstallDialogFragment fragment;

    ApplicationChangeReceiver(UninstallDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            App app = (App) fragment.mListAction.get(fragment.mIndex);
            // The broadcast data is a package: URI, so its scheme-specific part is the bare
            // package name; broadcasts for other packages return early so they do not skip an app.
            if (!app.getPackage().equals(intent.getData().getSchemeSpecificPart())) {
                return;
            }
            fragment.mHandler.sendEmptyMessage(1);
            AdUtil.increasePoint(fragment.getActivity(), "KEY_INTERSTITIAL");
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public void register() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            // The filter only matches these broadcasts when it names their package data scheme.
            filter.addDataScheme("package"); //$NON-NLS-1$
            fragment.getActivity().registerReceiver(this, filter);
        } catch (Throwable e) {
        }

    }

    public void unregister() {
        try {
            fragment.getActivity().unregisterReceiver(this);
        } catch (Throwable e) {
        }

    }
}
