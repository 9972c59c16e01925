package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Google Mobile Ads SDK's full-screen ad, which can't be had here: no network;
 * showing a loaded one writes a log line under the tag "InterstitialAd".
 */
public class InterstitialAd {

	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
		loaded = true;
	}

	public void show() {
		Log.i("InterstitialAd", loaded ? "interstitial shown" : "no interstitial loaded");
		loaded = false;
	}
}
