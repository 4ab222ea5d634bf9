/*
 * Checks that the app's launcher entry resolves to Splash and that Splash, once set up, opens
 * MainActivity and finishes itself.
 */
package com.dorvinor.fakecallprank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Test
	public void launcherOpensMainActivityAfterSplash() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		String launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(launch, 0).activityInfo.name;
		assertEquals(Splash.class.getName(), launcher);

		Splash splash = Robolectric.buildActivity(Splash.class, launch).setup().get();
		ShadowActivity shadow = shadowOf(splash);
		long deadline = System.currentTimeMillis() + 10000;
		// Sleeps without idling the main looper for up to 10 s of real time; if nothing starts by
		// then, the assertion below fails on a null intent.
		while (shadow.peekNextStartedActivity() == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
		}
		// Idles the main looper so work posted to it runs before the started activity and the
		// finish are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainActivity.class.getName(),
				shadow.getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
