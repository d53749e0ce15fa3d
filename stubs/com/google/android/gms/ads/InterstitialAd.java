// Stand-in for the ad service (com.google.android.gms.ads), which is not rebuilt here: it serves no ad.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Loads as the AdView stand-in does, so its listener only ever hears onAdFailedToLoad, and
 * show() has nothing to show.
 */
public class InterstitialAd {
	private final AdView loader;

	public InterstitialAd(Context context) {
		loader = new AdView(context);
	}

	public void setAdUnitId(String adUnitId) {
		loader.setAdUnitId(adUnitId);
	}

	public void setAdListener(AdListener adListener) {
		loader.setAdListener(adListener);
	}

	public void loadAd(AdRequest request) {
		loader.loadAd(request);
	}

	public void show() {
	}
}
