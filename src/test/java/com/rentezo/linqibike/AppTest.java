/*
 * Base class for Robolectric screen tests. Before each test it clears the broadcast manager
 * singleton, starts a BackendServer and points the JVM's HTTP proxy properties at its port. After
 * each test it pumps the main looper until the app's request threads finish, then stops the
 * server. Helpers log in through the app's own phone login, drive lists with synthetic drags and
 * collect row texts, using waitFor to run the main looper while worker threads answer.
 */
package com.rentezo.linqibike;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.rentezo.linqibike.factory.login.LoginFactory;
import com.rentezo.linqibike.factory.login.phone.LoginResultListener;
import com.rentezo.linqibike.utils.HttpUtil;
import com.ab.http.AbHttpUtil;

import backend.BackendServer;

/**
 * Base of the screen tests: the replacement server on 127.0.0.1, reached through Java's HTTP proxy
 * setting, so the app's own URLs stay as written.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** A fresh server, seeded anew, for each test. */
	protected static BackendServer server;

	@Before
	public void startServer() throws Exception {
		// The support library's broadcast manager is process-wide: screens of earlier tests stay registered in it.
		java.lang.reflect.Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
		broadcasts.setAccessible(true);
		// Setting the static instance to null makes the next getInstance build a fresh, empty
		// manager.
		broadcasts.set(null, null);
		server = BackendServer.start(0);
		useProxyPort(server.port());
	}

	/** Lets the app's answers still on their way land in this test, then stops the server. */
	@After
	public void stopServer() throws Exception {
		// Waits at most five seconds for request threads, then idles the looper 15 more times so
		// answers posted just as a thread ended still run before the server stops.
		long end = System.currentTimeMillis() + 5000;
		// a thread still in one of the app's requests posts its answer to the main looper at the end
		while (threadsRunning(f -> f.getClassName().startsWith(HttpUtil.class.getName())
				|| f.getClassName().startsWith(AbHttpUtil.class.getName())) > 0 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		for (int i = 0; i < 15; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		server.stop();
	}

	/** How many live threads have a frame that matches on their stack. */
	protected static long threadsRunning(Predicate<StackTraceElement> frame) {
		// Takes one snapshot of every live thread's stack; a thread counts once if any of its
		// frames matches.
		return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack).anyMatch(frame)).count();
	}

	protected static void useProxyPort(int port) {
		// These properties are JVM-wide, so every later connection that honours them goes to the
		// local server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Logs the demo user in through the app's own phone log-in, which stores it (AccessToken). */
	protected static void logIn() throws Exception {
		// done[0] records that the callback ran and done[1] holds its result; an array lets the
		// anonymous listener write both.
		final boolean[] done = new boolean[2];
		LoginFactory.getLogin(RuntimeEnvironment.getApplication(), "13800000000", "123456",
				new LoginResultListener() {
					@Override
					public void result(boolean result, String content) {
						done[0] = true;
						done[1] = result;
					}
				}).login();
		// The login answers on a worker thread, so waitFor pumps the main looper until the
		// callback has run or 15 seconds pass.
		waitFor(() -> done[0]);
		if (!done[1]) {
			throw new AssertionError("demo user could not log in");
		}
	}

	/** The texts of each shown row of a list: all its TextViews, joined by "|". */
	protected static List<String> rowTexts(ViewGroup list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			StringBuilder b = new StringBuilder();
			collectTexts(list.getChildAt(i), b);
			rows.add(b.toString());
		}
		return rows;
	}

	private static void collectTexts(View v, StringBuilder b) {
		if (v instanceof TextView) {
			// Each TextView adds its text and a "|", so a row with "Bike" and "5" gives "Bike|5|".
			b.append(((TextView) v).getText()).append('|');
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectTexts(((ViewGroup) v).getChildAt(i), b);
			}
		}
	}

	/** A finger drag on a view from fromY to toY (down pulls to refresh, up loads more on a pull view). */
	protected static void drag(View v, int fromY, int toY) {
		long t = SystemClock.uptimeMillis();
		// Sends down, a move to the midpoint, a move to the end and up, all at x 200 with the same
		// timestamp.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, fromY }, { MotionEvent.ACTION_MOVE, (fromY + toY) / 2 },
				{ MotionEvent.ACTION_MOVE, toY }, { MotionEvent.ACTION_UP, toY } }) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 200, e[1], 0));
		}
	}

	/** Scrolls a list to its last row and pulls up on the pull view around it until the next page is in. */
	protected static void loadMore(final ListView list, View pull) throws Exception {
		final int before = list.getAdapter().getCount();
		// Selecting the last row scrolls the list to its end, so the upward drag that follows
		// starts from there.
		list.setSelection(before - 1);
		shadowOf(Looper.getMainLooper()).idle();
		drag(pull, 600, 100);
		waitFor(() -> list.getAdapter().getCount() > before);
	}

	/** Lays a list out again, moved by a pixel, as when the pull view around it moves: its adapter must agree with it. */
	protected static void layoutPass(View v) {
		// Changing the bounds makes the layout count as changed, so the list lays out its rows
		// again instead of skipping the pass.
		v.layout(v.getLeft(), v.getTop() + 1, v.getRight(), v.getBottom() + 1);
	}

	/** Runs the main looper until the condition holds (the app's requests run on worker threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		// The condition is checked before each pump, so one that is already true returns after
		// just the final idle.
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// A final idle runs work that the last callback posted.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
