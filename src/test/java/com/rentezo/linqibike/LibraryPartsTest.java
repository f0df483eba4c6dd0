/*
 * Exercises two library parts directly under Robolectric. One test checks that three messages
 * under one tag reach logcat, and that the first file in the log folder holds one version header,
 * the package name, and the info and debug lines but not the verbose one. The other builds an
 * address wheel over three provinces, draws it, taps the row below the centre and checks the order
 * of draw, click, scroll and change events.
 */
package com.rentezo.linqibike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.rentezo.linqibike.view.address.AddArrayWheelAdapter;
import com.rentezo.linqibike.view.address.AddOnWheelChangedListener;
import com.rentezo.linqibike.view.address.AddOnWheelClickedListener;
import com.rentezo.linqibike.view.address.AddOnWheelScrollListener;
import com.rentezo.linqibike.view.address.AddWheelView;
import com.tencent.open.a.f;
import com.tencent.open.utils.Global;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The first commit's library parts that no screen calls: the Tencent log writer and the address wheel. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

	@Test
	public void tencentLoggerWritesLogcatAndOneHeaderAndFilteredLinesToItsLogFolder() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Global.setContext(app);
		f.c("LibTest", "info line");
		f.a("LibTest", "verbose line");
		f.b("LibTest", "debug line");
		f.b(); // flushes and closes the file tracer
		// All three messages reach logcat even though the log file keeps fewer.
		assertEquals(3, ShadowLog.getLogsForTag("LibTest").size());
		// c(): external storage when mounted with more than 8 MB free, else the app's files folder
		File root = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& Environment.getExternalStorageDirectory().getUsableSpace() > 8L * 1024 * 1024
						? Environment.getExternalStorageDirectory() : app.getFilesDir();
		File dir = new File(root, "tencent/openSDK_LOG");
		long end = System.currentTimeMillis() + 5000;
		// Polls up to five seconds for a file to appear in the folder, then waits 100 ms more
		// before reading the first one.
		while ((dir.listFiles() == null || dir.listFiles().length == 0) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		Thread.sleep(100);
		String log = new String(Files.readAllBytes(dir.listFiles()[0].toPath()), "UTF-8");
		// split with limit -1 keeps trailing empty parts, so the number of pieces minus one is
		// exactly the number of occurrences, which must be one.
		assertEquals(log, 1, log.split("SDK_VERSION:2.9.4.lite", -1).length - 1);
		assertTrue(log, log.contains(app.getPackageName() + " SDK_VERSION"));
		assertTrue(log, log.contains("I/LibTest") && log.contains("info line") && log.contains("debug line"));
		assertFalse(log, log.contains("verbose line"));
	}

	@Test
	public void addressWheelShowsArrayItemsAndTellsItsListeners() {
		final List<String> events = new ArrayList<String>();
		String[] provinces = { "北京", "上海", "广东" };
		AddWheelView wheel = new AddWheelView(RuntimeEnvironment.getApplication());
		// The subclass records each text lookup, so the events show which rows were drawn.
		wheel.setViewAdapter(new AddArrayWheelAdapter<String>(RuntimeEnvironment.getApplication(), provinces) {
			@Override
			public CharSequence getItemText(int index) {
				events.add("draw " + super.getItemText(index));
				return super.getItemText(index);
			}
		});
		wheel.addChangingListener(new AddOnWheelChangedListener() {
			@Override
			public void onChanged(AddWheelView w, int oldValue, int newValue) {
				events.add("changed " + oldValue + ">" + newValue);
			}
		});
		wheel.addClickingListener(new AddOnWheelClickedListener() {
			@Override
			public void onItemClicked(AddWheelView w, int itemIndex) {
				events.add("clicked " + itemIndex);
			}
		});
		wheel.addScrollingListener(new AddOnWheelScrollListener() {
			@Override
			public void onScrollingStarted(AddWheelView w) {
				events.add("start");
			}

			@Override
			public void onScrollingFinished(AddWheelView w) {
				events.add("end");
			}
		});
		// An unspecified height gives the wheel its default of five rows, and the width is fixed
		// at 300.
		wheel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		wheel.layout(0, 0, 300, wheel.getMeasuredHeight());
		wheel.draw(new Canvas(Bitmap.createBitmap(300, wheel.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));
		// With item 0 current on a non-cyclic wheel, only items 0 to 2 exist among the rows drawn,
		// so each is drawn once, in row order.
		assertEquals("[draw 北京, draw 上海, draw 广东]", events.toString());

		events.clear();
		// tap the row below the centre one: the wheel scrolls to 上海
		float y = wheel.getHeight() / 2f + wheel.getHeight() / 5f;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 150, y, 0));
		// Advancing the looper clock by a second lets the 300 ms tap scroll be complete at the
		// next computeScroll.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The first call applies the whole scroll at once, moving to item 1 and then, with no
		// offset left, ending the session; the second call finds the animation already read and
		// does nothing.
		wheel.computeScroll();
		wheel.computeScroll();
		// The click comes before the start notice because onSingleTapUp notifies the click
		// listener before it starts scrolling.
		assertEquals("[clicked 1, start, changed 0>1, end]", events.toString());
		assertEquals(1, wheel.getCurrentItem());
	}
}
