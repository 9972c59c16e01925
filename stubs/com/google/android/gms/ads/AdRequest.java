package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's ad request: it carries nothing, as no ad is fetched.
 */
public class AdRequest {

	public static class Builder {

		public Builder tagForChildDirectedTreatment(boolean tag) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
