/*
 * Lets the user enter a caller name and number, optionally pick a contact picture, and press a
 * delay button. The button schedules the fake ringing screen through AlarmManager, with extras
 * keyed by the public constants here, which CallRinging and CallPickedUp read back. decodeUri is
 * shared with CallRinging to load a downscaled picture. A banner ad loads at start, and an
 * interstitial is requested after each scheduled call and shown once it has loaded.
 */
package com.dorvinor.fakecallprank;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class MainActivity extends Activity {

	/**
	 * These extra keys are shared with both call screens, which look them up by the same strings.
	 */
	public static final String EXTRAS_NAME = "name";
	public static final String EXTRAS_NUMBER = "number";
	public static final String EXTRA_IMAGE_URI = "imageUri";
	public static final String EXTRAS_SECONDS = "seconds";
	
	private static final int SELECT_PHOTO = 134;

	private AlarmManager alarmManager;
	private ImageView contactImageView;
	private Uri selectedImageUri;

	private InterstitialAd interstitialAds = null;
	    
    final AdRequest adRequest = new AdRequest.Builder()
    	    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)       // All emulators
    	    .addTestDevice("5554")      
    	    .build();

	/*
	 * in case image is bigger and causing memory issues, we make use of
	 * efficient techniques to decode the image. This image
	 * will anyway be of low quality
	 */
	public static Bitmap decodeUri(Context c, Uri uri) throws FileNotFoundException {
		// The first pass reads only the image size, without allocating pixels. That pass consumes
		// the stream, so it is closed and opened again for the real decode.
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		InputStream input = c.getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(input, null, o);
		close(input);

		final int REQUIRED_SIZE = 140;

		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int scale = 1;
		// Halves the size while both halves stay at least 140 px. Example: 1000x600 becomes
		// 500x300, then 250x150; 125 is under 140, so scale ends at 4. An image under 280 px on
		// either side keeps scale 1.
		while (true) {
			if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		input = c.getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(input, null, o2);
		close(input);
		return bitmap;
	}

	private static void close(InputStream input) {
		try {
			// openInputStream may return null, which decodeStream takes as no picture.
			if (input != null) {
				input.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void startFakeCall(int seconds) {
		Intent intent = new Intent(this, CallRinging.class);
		intent.putExtra(EXTRAS_SECONDS, seconds);

		EditText nameEditText = findViewById(R.id.nameEditText);
		intent.putExtra(EXTRAS_NAME, nameEditText.getText().toString());

		EditText phoneNumberEditText = findViewById(R.id.numberEditText);
		String phoneNumber = phoneNumberEditText.getText().toString();
		// A number is required. With an empty field only a toast appears and nothing is scheduled.
		if (phoneNumber == null || phoneNumber.equals("")) {
			Toast.makeText(this, "Please, Enter a number", Toast.LENGTH_SHORT).show();
		} else {
			intent.putExtra(EXTRAS_NUMBER, phoneNumber);

			// Without a picked image the extra is absent, and the call screens fall back to the
			// default photo.
			if (selectedImageUri != null) {
				intent.putExtra(EXTRA_IMAGE_URI, selectedImageUri.toString());
			}
			
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
			// extras. Setting an alarm for the same PendingIntent replaces the earlier alarm, so
			// only the latest scheduled call stays pending.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// Fires at wall-clock time plus the delay and wakes the device if it is asleep. Thirty
			// minutes gives 1800 * 1000 = 1,800,000 ms.
			alarmManager.set(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + (seconds * 1000), pendingIntent);

			Toast.makeText(this, "Fake Call Scheduled...!!", Toast.LENGTH_SHORT).show();
			
			// Uses the adRequest field with its test devices. The listener shows the ad as soon as
			// it has loaded.
			interstitialAds.loadAd(adRequest);
	        interstitialAds.setAdListener(new AdListener() {
	            @Override
	            public void onAdLoaded() {
	                displayInterstitial();
	            }
	        });
		}
	}

	private void displayInterstitial() {
		if (interstitialAds.isLoaded()) {
			interstitialAds.show();
		}
	}

	/** Called when the user clicks fifteen seconds button */
	public void fifteenSeconds(View view) {
		startFakeCall(15);
	}

	/** Called when the user clicks fourty five seconds button */
	public void fourtyFiveSeconds(View view) {
		startFakeCall(45);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		// A cancelled pick returns early and keeps any previously chosen picture.
		if (resultCode != RESULT_OK)
			return;

		// The URI is kept for the next scheduled call even if decoding fails and the preview stays
		// unchanged.
		selectedImageUri = imageReturnedIntent.getData();

		try {
			Bitmap bmp = decodeUri(this, selectedImageUri);
			contactImageView.setImageBitmap(bmp);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		AdView mAdView = findViewById(R.id.adView);
	    // The banner gets its own plain request. This local hides the field, which only the
	    // interstitial uses.
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);

	    interstitialAds = new InterstitialAd(getApplicationContext());
	    interstitialAds.setAdUnitId("YOUR_AD_UNIT_ID");
	    
		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

		contactImageView = findViewById(R.id.contactImageView);

	}

	/** User can select image for the contact */
	public void selectContactImage(View view) {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, SELECT_PHOTO);
	}

	/** Called when the user clicks ten minutes button */
	public void tenMinutes(View view) {
		startFakeCall(10 * 60);
	}

	/** Called when the user clicks thirty minutes button */
	public void thirtyMinutes(View view) {
		startFakeCall(30 * 60);
	}

	/** Called when the user clicks two minutes button */
	public void twoMinutes(View view) {
		startFakeCall(2 * 60);
	}

}
