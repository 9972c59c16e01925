package com.heyzap.sdk.ads;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

/**
 * Stand-in for the Heyzap SDK's banner, which can't be had here: no network; a loaded banner shows
 * a plain label in its place.
 */
public class BannerAdView extends TextView {

	public BannerAdView(Activity activity) {
		super(activity);
		setTextColor(Color.BLACK);
	}

	public void load() {
		setText("Heyzap banner (stand-in)");
	}
}
