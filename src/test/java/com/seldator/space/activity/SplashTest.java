/*
 * Robolectric test that a launch with no signed-in user goes from Splash straight to Welcome and
 * finishes Splash.
 */
package com.seldator.space.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.seldator.space.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	@Test
	public void launcherLeadsToWelcomeWithNoLogin() throws Exception {
		AppRun.install();
		Activity splash = AppRun.launch();
		assertTrue(splash instanceof Splash);
		// The next activity is read from the intents that the Splash shadow recorded, without
		// running Welcome.
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(Welcome.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
