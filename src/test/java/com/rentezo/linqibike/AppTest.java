package com.rentezo.linqibike;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * Base of the screen tests: the replacement server on 127.0.0.1, reached through Java's HTTP proxy
 * setting, so the app's own URLs stay as written.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static BackendServer server;

	@Before
	public void startServer() {
		if (server == null) {
			server = BackendServer.start(0);
		}
		useProxyPort(server.port());
	}

	protected static void useProxyPort(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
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
