package com.mivavan.ru.fragment;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.mivavan.ru.App;

import org.dalritro.rootapps.utils.AsyncTaskCompat;

/**
 * Loads an app's icon in the background, keeps it in the app and shows it in the view, unless
 * the view shows another app by then.
 */
public class IconLoaderTask extends AsyncTaskCompat<Void, Void, Drawable> {
	private final Context mContext;
	private final App mApp;
	private final ImageView mView;

	public IconLoaderTask(UserAppFragment fragment, Context context, App app, ImageView view) {
		this(context, app, view);
	}

	public IconLoaderTask(Context context, App app, ImageView view) {
		mContext = context;
		mApp = app;
		mView = view;
		// The tag records which app the view shows. A recycled view gets a new tag from the newer
		// task.
		mView.setTag(app);
	}

	@Override
	protected Drawable doInBackground(Void... params) {
		try {
			return mContext.getPackageManager().getApplicationIcon(mApp.getPackage());
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Drawable icon) {
		mApp.cachedIcon = icon;
		mApp.isIconLoaded = true;
		// This is a reference check. A result for an app the view no longer shows is kept in the
		// app but not drawn.
		if (icon != null && mView.getTag() == mApp) {
			mView.setImageDrawable(icon);
		}
	}
}
