/*
 * Drives MainActivity the way a user would, by clicking controls found by their text, and checks
 * the alarm, toast and intent that scheduling leaves behind. The static helpers here also build
 * the scheduled-call intents that the call screen tests use. The tests cover each delay button,
 * the empty-number refusal, picking and cancelling a photo, and how far decodeUri shrinks a
 * picture.
 */
package com.dorvinor.fakecallprank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Clicks the control that shows this word, as a user would. */
	static void click(Activity activity, String word) {
		ArrayList<View> found = new ArrayList<>();
		// Matches views whose text contains the word, ignoring case; asserting a single match
		// makes an ambiguous word fail with the word as the message.
		activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
		assertEquals(word, 1, found.size());
		found.get(0).performClick();
	}

	static Uri png(int width, int height) throws Exception {
		File file = File.createTempFile("photo", ".png");
		// The file is removed when the JVM exits, so a URI from this helper stays valid for the
		// whole test run.
		file.deleteOnExit();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return Uri.fromFile(file);
	}

	/** Picks the photo through the picker that selectContactImage starts. */
	static void pick(MainActivity activity, int resultCode, Uri uri) {
		click(activity, "Choose photo");
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		// Delivers the URI as result data even for a cancelled pick, so the test checks that the
		// activity ignores data that comes with a non-OK result.
		shadowOf(activity).receiveResult(pick, resultCode, new Intent().setData(uri));
	}

	/** Schedules with the given button and answers the intent of the one pending alarm. */
	static Intent schedule(MainActivity activity, String word, int seconds) {
		long before = System.currentTimeMillis();
		click(activity, word);
		long after = System.currentTimeMillis();
		ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// Bracketing the click between two clock readings gives the window in which the trigger
		// must fall; for 15 seconds it must be 15000 ms after a time inside that window.
		assertTrue(alarm.triggerAtTime >= before + seconds * 1000L && alarm.triggerAtTime <= after + seconds * 1000L);
		assertEquals("Fake Call Scheduled...!!", ShadowToast.getTextOfLatestToast());
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(CallRinging.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static MainActivity mainWith(String name, String number) {
		// setup runs create, start and resume, so the fields and buttons exist before the text is
		// set.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.nameEditText)).setText(name);
		((EditText) activity.findViewById(R.id.numberEditText)).setText(number);
		return activity;
	}

	@Test
	public void eachButtonSchedulesOneCallWithItsDelay() {
		MainActivity activity = mainWith("Mom", "555-0100");
		String[] words = {"15 sec", "45 sec", "2 min", "10 min", "30 min"};
		int[] seconds = {15, 45, 120, 600, 1800};
		for (int i = 0; i < words.length; i++) {
			// Each schedule replaces the one before it, with the newer name.
			((EditText) activity.findViewById(R.id.nameEditText)).setText(i == 0 ? "" : "Caller " + i);
			Intent intent = schedule(activity, words[i], seconds[i]);
			assertEquals(i == 0 ? "" : "Caller " + i, intent.getStringExtra(MainActivity.EXTRAS_NAME));
			assertEquals("555-0100", intent.getStringExtra(MainActivity.EXTRAS_NUMBER));
			// With no photo picked, the extra is absent rather than empty.
			assertNull(intent.getStringExtra(MainActivity.EXTRA_IMAGE_URI));
		}
	}

	@Test
	public void emptyNumberSchedulesNothing() {
		MainActivity activity = mainWith("Mom", "");
		click(activity, "15 sec");
		assertEquals("Please, Enter a number", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
	}

	@Test
	public void pickedPhotoIsShownAndScheduledAndCancelledPickKeepsIt() throws Exception {
		MainActivity activity = mainWith("Mom", "555-0100");
		Uri photo = png(600, 400);
		pick(activity, Activity.RESULT_OK, photo);
		ImageView image = (ImageView) activity.findViewById(R.id.contactImageView);
		Drawable shown = image.getDrawable();
		Bitmap bitmap = ((BitmapDrawable) shown).getBitmap();
		// A 600x400 picture is halved once, to 300x200, because a second halving would give
		// 150x100, below the limit.
		assertEquals(300, bitmap.getWidth());
		assertEquals(200, bitmap.getHeight());

		pick(activity, Activity.RESULT_CANCELED, png(10, 10));
		// A cancelled pick leaves the very same drawable in place, and the schedule below still
		// carries the first photo's URI.
		assertSame(shown, image.getDrawable());
		assertEquals(photo.toString(),
				schedule(activity, "15 sec", 15).getStringExtra(MainActivity.EXTRA_IMAGE_URI));
	}

	@Test
	public void decodeUriHalvesWhileBothSidesStayAtLeast140() throws Exception {
		MainActivity activity = mainWith("", "");
		// 1000x600 halves to 500x300 and then 250x150; one more step would give 125x75, below 140.
		Bitmap scaled = MainActivity.decodeUri(activity, png(1000, 600));
		assertEquals(250, scaled.getWidth());
		assertEquals(150, scaled.getHeight());
		// Halving would make the height 139, so the picture stays at full size.
		Bitmap kept = MainActivity.decodeUri(activity, png(1000, 279));
		assertEquals(1000, kept.getWidth());
		assertEquals(279, kept.getHeight());
	}
}
