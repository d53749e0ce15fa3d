// Stand-in for the ad service (com.google.android.gms.ads), which is not rebuilt here: it serves no ad.
package com.google.android.gms.ads;

public class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "emulator";
	/** The only answer the stand-in gives: no ad to serve. */
	public static final int ERROR_CODE_NO_FILL = 3;

	AdRequest() {
	}

	public static class Builder {
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
