/*
 * Exercises the ringing and answered call screens with the intent taken from the alarm that
 * MainActivity schedules, so each screen gets the extras a scheduled call carries. Before each
 * test the device gets a playable default ringtone and a ring volume. The ringing screen's tone is
 * read from its private field to check when it plays and stops. The tests follow a call through
 * answer, timer count and hang-up, check that decline and back both stop the tone, and check that
 * the default photo shows when no photo can be opened.
 */
package com.dorvinor.fakecallprank;

import static com.dorvinor.fakecallprank.MainActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CallScreensTest {

	/** Gives the device a default ringtone and a ring volume, as a phone has. */
	@Before
	public void setUpPhone() {
		Context context = RuntimeEnvironment.getApplication();
		// Registers the default ringtone URI with a 30000 ms duration and no preparation delay, so
		// the shadow media player can play it.
		ShadowMediaPlayer.addMediaInfo(
				DataSource.toDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
				new ShadowMediaPlayer.MediaInfo(30000, 0));
		context.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
	}

	/** The intent of the alarm that MainActivity schedules, with a photo picked where one is given. */
	private static Intent scheduledCall(Uri photo) {
		MainActivity main = MainActivityTest.mainWith("Mom", "555-0100");
		if (photo != null) {
			MainActivityTest.pick(main, Activity.RESULT_OK, photo);
		}
		return MainActivityTest.schedule(main, "15 sec", 15);
	}

	private static Ringtone ringtone(CallRinging ringing) {
		// Reads the private field named ringtone by reflection, so renaming that field in
		// CallRinging breaks every test that uses this helper.
		return ReflectionHelpers.getField(ringing, "ringtone");
	}

	private static int photoResource(Activity activity, int id) {
		// Gives the resource id the drawable was inflated from, which lets a test tell the default
		// photo from a decoded bitmap.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Idles the main looper until the timer has shown these texts, and checks that it showed no other. */
	private static void assertCounts(Activity call, String... expected) throws Exception {
		TextView timer = (TextView) call.findViewById(R.id.timertext);
		ArrayList<String> shown = new ArrayList<>();
		long deadline = System.currentTimeMillis() + 10000;
		// Stops once enough distinct texts are seen or after 10 s of real time, so a timer that
		// never advances fails the assertion below instead of hanging.
		while (shown.size() < expected.length && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			String text = timer.getText().toString();
			// Records a text only when it differs from the last one recorded, so the same second
			// seen over many idles counts once, while a skipped or repeated value still shows up
			// in the list.
			if (!text.isEmpty() && (shown.isEmpty() || !text.equals(shown.get(shown.size() - 1)))) {
				shown.add(text);
			}
			// Lets real time pass between idles, so text that depends on elapsed wall time has a
			// chance to change.
			Thread.sleep(20);
		}
		assertEquals(Arrays.asList(expected), shown);
	}

	@Test
	public void ringAnswerCountAndEnd() throws Exception {
		// A gallery answers the pick with a content URI, which Robolectric's ContentResolver opens as
		// a registered stream.
		byte[] png = Files.readAllBytes(Paths.get(MainActivityTest.png(600, 400).getPath()));
		Uri photo = Uri.parse("content://gallery/photos/1");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(png));
		CallRinging ringing = Robolectric.buildActivity(CallRinging.class, scheduledCall(photo)).setup().get();
		assertEquals("Mom", ((TextView) ringing.findViewById(R.id.person_name)).getText().toString());
		assertEquals("555-0100", ((TextView) ringing.findViewById(R.id.phone_number)).getText().toString());
		// The 600x400 picture is halved once, to 300x200, before it is shown.
		assertEquals(300, ((BitmapDrawable) ((ImageView) ringing.findViewById(R.id.Person_photo)).getDrawable())
				.getBitmap().getWidth());
		assertTrue(ringtone(ringing).isPlaying());

		click(ringing, "Answer");
		assertFalse(ringtone(ringing).isPlaying());
		assertTrue(ringing.isFinishing());
		Intent answered = shadowOf(ringing).getNextStartedActivity();
		assertEquals(CallPickedUp.class.getName(), answered.getComponent().getClassName());

		// Runs the answered screen twice from the same intent to check that the timer starts again
		// at 00:00:00 on a new screen.
		for (int call = 0; call < 2; call++) {
			ActivityController<CallPickedUp> controller = Robolectric.buildActivity(CallPickedUp.class, answered).setup();
			CallPickedUp pickedUp = controller.get();
			assertEquals("Mom", ((TextView) pickedUp.findViewById(R.id.nametext)).getText().toString());
			assertEquals("555-0100", ((TextView) pickedUp.findViewById(R.id.mobilenotext)).getText().toString());
			assertTrue(((ImageView) pickedUp.findViewById(R.id.image0)).getDrawable() instanceof BitmapDrawable);
			assertCounts(pickedUp, "00:00:00", "00:00:01", "00:00:02");
			click(pickedUp, "End call");
			assertTrue(pickedUp.isFinishing());
			// Runs out the lifecycle so the next pass starts with no answered screen still alive.
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void declineOrBackStopsRinging() {
		Intent call = scheduledCall(null);
		CallRinging ringing = Robolectric.buildActivity(CallRinging.class, call).setup().get();
		assertTrue(ringtone(ringing).isPlaying());
		click(ringing, "Decline");
		assertFalse(ringtone(ringing).isPlaying());
		assertTrue(ringing.isFinishing());
		// Decline finishes the screen without opening the answered screen.
		assertEquals(null, shadowOf(ringing).getNextStartedActivity());

		ActivityController<CallRinging> back = Robolectric.buildActivity(CallRinging.class, call).setup();
		back.get().onBackPressed();
		assertTrue(back.get().isFinishing());
		back.pause().stop().destroy();
		// Checked only after destroy, so stopping the tone in either the back press or the
		// lifecycle satisfies it.
		assertFalse(ringtone(back.get()).isPlaying());
	}

	@Test
	public void defaultPhotosWithoutAnOpenablePhoto() {
		Intent call = scheduledCall(null);
		CallRinging ringing = Robolectric.buildActivity(CallRinging.class, call).setup().get();
		assertEquals(R.drawable.htc_one_head_photo, photoResource(ringing, R.id.Person_photo));
		// Builds the answered screen straight from the scheduled intent, which carries no photo
		// extra.
		ActivityController<CallPickedUp> pickedUp = Robolectric.buildActivity(CallPickedUp.class, call).setup();
		assertEquals(R.drawable.htc_one_head_photo, photoResource(pickedUp.get(), R.id.image0));
		pickedUp.destroy();

		// A file URI that cannot be opened must still fall back to the default photo.
		call.putExtra(MainActivity.EXTRA_IMAGE_URI, "file:///no/such/photo.png");
		ringing = Robolectric.buildActivity(CallRinging.class, call).setup().get();
		assertEquals(R.drawable.htc_one_head_photo, photoResource(ringing, R.id.Person_photo));
	}
}
