// Stand-in for the ad service's InterstitialAd: there is no ad network here, so a load never
// completes, isLoaded() stays false and show() shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
	private String adUnitId;

	public InterstitialAd(Context context) {
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	/**
	 * Stored on every call; the library throws IllegalStateException when the ID is set a second
	 * time.
	 */
	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		// no ad is loaded, so the listener is never called
	}

	public void loadAd(AdRequest request) {
		// no ad network: nothing is loaded
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
		// nothing loaded, nothing to show
	}
}
