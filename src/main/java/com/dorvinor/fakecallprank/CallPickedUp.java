/*
 * Shows the answered-call screen. The caller name, number and picture come from the extras that
 * the ringing screen forwards. A Timer counts the call length upward, formatting the static
 * elapsedTime as HH:MM:SS on the UI thread each second, and onDestroy cancels it when the screen
 * goes.
 */
package com.dorvinor.fakecallprank;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class CallPickedUp extends Activity {

	private TextView elapsedTimeTextView;
	/**
	 * Static, so every instance shares it; onCreate resets it to zero before the new Timer starts.
	 */
	private static long elapsedTime;
	private Timer timer;

	public void endCall(View v) {
		displayInterstitial();
		finish();
	}

	public void displayInterstitial() {
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.incomingcall_pickup_screen);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Intent intent = getIntent();
		TextView tv = findViewById(R.id.nametext);
		tv.setText(intent.getStringExtra(MainActivity.EXTRAS_NAME));
		TextView mobilenotext = findViewById(R.id.mobilenotext);
		mobilenotext.setText(intent.getStringExtra(MainActivity.EXTRAS_NUMBER));
		
		ImageView imageView = findViewById(R.id.image0);
		String imageUriString = intent.getStringExtra(MainActivity.EXTRA_IMAGE_URI);
		if (imageUriString == null || imageUriString.equals("")) {
			imageView.setImageResource(R.drawable.htc_one_head_photo);
		}

		elapsedTime = 0;
		elapsedTimeTextView = findViewById(R.id.timertext);

		timer = new Timer();
		// The first run comes after one second, then one runs every second. The text is set before
		// the increment, so the first tick shows 00:00:00.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Example: 3,725,000 ms gives 5 s, 2 min and 1 h, shown as 01:02:05. Hours
						// wrap to zero after 24.
						int timeSec = (int) (elapsedTime / 1000) % 60;
						int timeMn = (int) ((elapsedTime / (1000 * 60)) % 60);
						int timeHr = (int) ((elapsedTime / (1000 * 60 * 60)) % 24);

						elapsedTimeTextView.setText(String.format("%02d:%02d:%02d", timeHr, timeMn, timeSec));
						
						elapsedTime += 1000;
					}
				});
			}
		}, 1000, 1000);

		// A chosen picture is set only after the Timer starts. If setImageURI throws, the default
		// photo goes in as the background instead.
		if (imageUriString != null && !imageUriString.equals("")) {
			Uri imageUri = Uri.parse(imageUriString);
			try {
				imageView.setImageURI(imageUri);
			} catch (Exception e) {
				imageView.setBackgroundResource(R.drawable.htc_one_head_photo);
				e.printStackTrace();
			}
		}

	}
}
