// Stand-in for Google Mobile Ads, which no registry here serves: the stand-in never loads an ad,
// so this listener is never called.
package com.google.android.gms.ads;

public class AdListener {
	public void onAdLoaded() {
	}
}
