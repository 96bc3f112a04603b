// Stand-in for the Google Mobile Ads SDK's interstitial load callback: told of a failed or a loaded ad.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public class InterstitialAdLoadCallback {
	public void onAdFailedToLoad(LoadAdError error) {
	}

	public void onAdLoaded(InterstitialAd ad) {
	}
}
