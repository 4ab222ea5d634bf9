/*
 * Shows the ringing call screen and plays the device's default ringtone. The caller name and
 * number come from the extras. The chosen picture is loaded downscaled through
 * MainActivity.decodeUri, and the default photo is used when no picture was given or its file
 * cannot be opened. Answering hands the same extras to CallPickedUp and closes this screen;
 * declining only closes it.
 */
package com.dorvinor.fakecallprank;

import android.app.Activity;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileNotFoundException;

public class CallRinging extends Activity {

	/**
	 * Set in onCreate, which must run before answerCall, declineCall or onDestroy use it.
	 */
	private Ringtone ringtone;
		

	public void answerCall(View v) {
		// The ringtone is stopped at once on both exits, not only when the screen is destroyed.
		ringtone.stop();
		Intent intent = new Intent(this, CallPickedUp.class);
		// Copies every extra of the incoming intent, so the answered screen reads the same name,
		// number and picture URI keys.
		intent.putExtras(getIntent());
		startActivity(intent);
		finish();
	}

	public void declineCall(View v) {
		displayInterstitial();
		ringtone.stop();
		finish();

	}
	public void displayInterstitial() {
	}

	@Override
	protected void onDestroy() {
		// Leaving with back or a recreated screen also ends the ringing.
		ringtone.stop();
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.incommingcall_htcone);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Uses the system's default ringtone setting, not anything chosen in this app.
		Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		ringtone = RingtoneManager.getRingtone(getApplicationContext(), ringtoneUri);
		ringtone.play();

		Intent intent = getIntent();
		TextView tv = findViewById(R.id.person_name);
		tv.setText(intent.getStringExtra(MainActivity.EXTRAS_NAME));
		TextView phoneText = findViewById(R.id.phone_number);
		phoneText.setText(intent.getStringExtra(MainActivity.EXTRAS_NUMBER));
		
		ImageView imageView = findViewById(R.id.Person_photo);
		String imageUriString = intent.getStringExtra(MainActivity.EXTRA_IMAGE_URI);
		if (imageUriString == null || imageUriString.equals("")) {
			imageView.setImageResource(R.drawable.htc_one_head_photo);
		} else {
			Uri imageUri = Uri.parse(imageUriString);
			try {
				imageView.setImageBitmap(MainActivity.decodeUri(this, imageUri));
			} catch (FileNotFoundException e) {
				imageView.setImageResource(R.drawable.htc_one_head_photo);
				e.printStackTrace();
			}
		}
	}
}
