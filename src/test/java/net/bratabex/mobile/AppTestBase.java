/*
 * Base for the screen tests. It starts ClinicServer on port 80 once per class. Before each test it
 * clears the app's static bar and flags, then launches MainActivity through create, start and
 * resume. open and start turn a click, or the last recorded start, into a live activity of a
 * checked class. waitFor pumps the main looper while worker threads finish.
 */
package net.bratabex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import server.ClinicServer;

/**
 * Each test starts the app from its home screen, with the clinic server stand-in answering.
 * Conscrypt stays out: as the JVM's first provider it breaks the stand-in's HTTPS port.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTestBase {
	protected ActivityController<MainActivity> home;
	protected MainActivity main;

	@BeforeClass
	public static void startServer() throws Exception {
		ClinicServer.start(80);
	}

	@Before
	public void startApp() {
		// the app's statics outlive one test's application: start each test as a fresh launch
		MyApplications.v = null;
		MainActivity.bcs = 0;
		MainActivity.bzt2 = 0;
		home = Robolectric.buildActivity(MainActivity.class).setup();
		main = home.get();
	}

	/** Clicks the view and returns the screen it started, created and shown. */
	protected static <T extends Activity> T open(Activity from, View view, Class<T> type) {
		view.performClick();
		return start(from, type);
	}

	/** Returns the screen that the activity started last, created and shown. */
	protected static <T extends Activity> T start(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails with a message if the last start went to another class; a click that started
		// nothing fails on the null intent instead.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper until the condition holds, as the app's worker threads answer. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 20-second limit. Each pass idles the main looper so posted Handler messages run, then
		// sleeps 50 ms to let worker threads progress.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// Checked after the condition, so a pass that succeeds right at the deadline still
			// counts.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}
}
