package com.seldator.space;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): runs the app from its launcher activity under Robolectric and prints
 * each screen it reaches. Its name matches no test pattern, so it runs only when named.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		AppRun.install();
		Activity screen = AppRun.launch();
		System.out.println("== " + AppRun.describe(screen));
		Activity next = AppRun.next(screen);
		if (next == null) {
			System.out.println("(no screen followed)");
			return;
		}
		AppRun.settle(500);
		System.out.println("== " + AppRun.describe(next));
	}
}
