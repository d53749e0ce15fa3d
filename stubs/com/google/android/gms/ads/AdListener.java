// Stand-in for the ad service (com.google.android.gms.ads), which is not rebuilt here: it serves no ad.
package com.google.android.gms.ads;

/**
 * Told how an ad load ended; every method is empty, so a listener overrides only what it needs.
 */
public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdOpened() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
