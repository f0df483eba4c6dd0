/*
 * Boots the launcher activity under Robolectric against the replacement server that AppTest runs.
 * It waits until the home screen's goods area or its empty hint shows, then lets pictures settle.
 * It prints every visible text and draws the whole window into a PNG. Nothing is asserted, because
 * the output is meant for a person to read.
 */
package com.rentezo.linqibike;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentezo.linqibike.activity.MainActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program (README): the replacement server, then the launcher screen under Robolectric;
 * prints the home screen's texts and writes target/home.png. Run with -Dtest=StartApp.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		System.out.println("replacement server on 127.0.0.1:" + server.port());
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Either view turning visible means the first goods load has ended, whether it brought
		// goods or none.
		waitFor(() -> activity.findViewById(R.id.home_spgoods_linearlayout).getVisibility() == View.VISIBLE
				|| activity.findViewById(R.id.home_no_spgoods_tishi).getVisibility() == View.VISIBLE);
		for (int i = 0; i < 30; i++) { // pictures arrive on Picasso's threads and land in timed batches
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		// The bitmap takes the decor view's laid-out size, and Bitmap.createBitmap throws if the
		// width or height is zero.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/home.png");
	}

	/**
	 * A depth-first walk that returns at any view that is not VISIBLE, so it also skips every
	 * child of a hidden or gone parent. Empty texts print nothing, and line breaks become spaces
	 * so each text stays on one line.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
