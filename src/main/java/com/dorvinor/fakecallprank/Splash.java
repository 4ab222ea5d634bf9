/*
 * Shows a splash layout for about one second, waiting on a background thread, then closes itself
 * and opens MainActivity. Meanwhile an interstitial is requested and shown if it loads.
 */
package com.dorvinor.fakecallprank;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Splash extends Activity {
	
	private InterstitialAd interstitialAds = null;
	    
    final AdRequest adRequest = new AdRequest.Builder()
    	    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)       // All emulators
    	    .addTestDevice("5554")      
    	    .build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		interstitialAds = new InterstitialAd(getApplicationContext());
	    interstitialAds.setAdUnitId("YOUR_AD_UNIT_ID");

		Thread SplashScreen = new Thread() {  
	         
			@Override  
			public void run() {  
				try {  
					sleep(1000);  //Delay of 1 seconds  
				}  
				catch (Exception e) {  
					// The return does not skip the finally block, so an interrupted sleep still
					// closes the splash and opens MainActivity.
					return;
				}  
				finally {  

					finish();  
					Intent i = new Intent(Splash.this, MainActivity.class);  
					startActivity(i);  
				}  
			}  
		};  
		SplashScreen.start();
		
		interstitialAds.loadAd(adRequest);
        // The listener is attached right after loadAd. When the ad loads, displayInterstitial
        // shows it.
        interstitialAds.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                displayInterstitial();
            }
        });
	}

	private void displayInterstitial() {
		if (interstitialAds.isLoaded()) {
			interstitialAds.show();
		}
	}
}
