package com.rentezo.linqibike;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.rentezo.linqibike.factory.login.LoginFactory;
import com.rentezo.linqibike.factory.login.phone.LoginResultListener;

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
	public void startServer() {
		server = BackendServer.start(0);
		useProxyPort(server.port());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static void useProxyPort(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Logs the demo user in through the app's own phone log-in, which stores it (AccessToken). */
	protected static void logIn() throws Exception {
		final boolean[] done = new boolean[2];
		LoginFactory.getLogin(RuntimeEnvironment.getApplication(), "13800000000", "123456",
				new LoginResultListener() {
					@Override
					public void result(boolean result, String content) {
						done[0] = true;
						done[1] = result;
					}
				}).login();
		waitFor(() -> done[0]);
		if (!done[1]) {
			throw new AssertionError("demo user could not log in");
		}
	}

	/** Runs the main looper until the condition holds (the app's requests run on worker threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
