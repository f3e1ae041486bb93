package com.welrevan.RootCleaner;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start under Robolectric (README): launches MainActivity, renders its window to
 * target/MainActivity.png and prints the texts on screen. Left out of the test run; started by
 * name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowMainActivity {

	/**
	 * Renders the main screen to a PNG and prints its visible texts.
	 */
	@Test
	public void show() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// This gives posted and delayed start-up work 2 s to run before the window is drawn.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		View decor = activity.getWindow().getDecorView();
		// createBitmap throws if the decor has not been laid out to a non-zero size.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The start.png system property overrides the path, and the parent folder must already
		// exist.
		File png = new File(System.getProperty("start.png", "target/MainActivity.png"));
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Window of MainActivity (" + decor.getWidth() + "x" + decor.getHeight() + ") written to " + png.getAbsolutePath());
		System.out.println("Title: " + activity.getActionBar().getTitle());
		printTexts(activity.findViewById(R.id.container));
	}

	private static void printTexts(View view) {
		// A view that is hidden or off screen is skipped together with all its children.
		if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
