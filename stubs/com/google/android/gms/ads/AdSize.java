// Stand-in for the ad service (com.google.android.gms.ads), which is not rebuilt here: it serves no ad.
package com.google.android.gms.ads;

/** The two ad sizes the app asks for; the stand-in draws no ad in either. */
public class AdSize {
	public static final AdSize BANNER = new AdSize();
	public static final AdSize MEDIUM_RECTANGLE = new AdSize();

	private AdSize() {
	}
}
