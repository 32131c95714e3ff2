/*
 * Drives the app from launch as a user would: it starts the local server, launches the splash
 * screen with a launcher intent, and prints each screen the app opens. It then taps each text
 * named in the "press" property in turn and prints where that leads. Host keeps the launched
 * activities and runs the main looper between steps.
 */
package com.telvonix;

import android.app.Activity;
import android.content.Intent;

import com.telvonix.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): starts the server stand-in, launches SplashActivity under
 * Robolectric as the launcher would, follows each screen the app opens, and prints it. The
 * property "press" lists texts to tap in turn, separated by "|", e.g. -Dpress="Skip".
 * Not one of the tests: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Host.startServer();
		Activity screen = Host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
		screen = show(screen);
		String press = System.getProperty("press", "");
		// An empty property gives no taps at all, since splitting an empty string would give one
		// empty text to tap.
		for (String text : press.isEmpty() ? new String[0] : press.split("\\|")) {
			System.out.println("> tap \"" + text + "\"" + (Host.tap(screen, text) ? "" : ": not on this screen"));
			screen = show(screen);
		}
	}

	private static Activity show(Activity screen) throws Exception {
		// Follows activities until the app starts no more, so the printed screen is always the
		// last one opened.
		for (Activity next; (next = Host.follow()) != null;) {
			screen = next;
		}
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		for (String text : Host.texts(screen)) {
			System.out.println("  " + text.replace('\n', ' '));
		}
		return screen;
	}
}
