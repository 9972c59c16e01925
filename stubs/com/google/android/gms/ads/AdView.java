package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/**
 * Stand-in for the Google Mobile Ads SDK's banner, which can't be had here: no network; a loaded
 * banner shows a plain label in its place.
 */
public class AdView extends TextView {

	public AdView(Context context) {
		super(context);
		setTextColor(Color.BLACK);
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
		setText("AdMob banner (stand-in)");
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}
}
