package com.welrevan.RootCleaner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the image at the URL given to execute into the view. A failed download leaves the view
 * as it was. With useCache, a loaded image is kept in memory and not fetched again.
 */
public class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
	/**
	 * Shared by all tasks, which may run on several threads. Every access locks the map itself.
	 */
	private static final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private final ImageView imageView;
	private final boolean useCache;

	public ImageDownloadTask(Context context, ImageView imageView, boolean useCache) {
		this.imageView = imageView;
		this.useCache = useCache;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		String url = urls[0];
		if (useCache) {
			synchronized (cache) {
				if (cache.containsKey(url)) {
					return cache.get(url);
				}
			}
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Allows 10 seconds for connecting and 10 seconds for reading.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			InputStream inputStream = connection.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
			// Only a decoded image is cached, so a failed or undecodable URL is fetched again next
			// time.
			if (useCache && bitmap != null) {
				synchronized (cache) {
					cache.put(url, bitmap);
				}
			}
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
