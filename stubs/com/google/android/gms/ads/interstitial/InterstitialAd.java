// Stand-in for the Google Mobile Ads SDK's interstitial ad: loads at once, and is dismissed as soon as it is shown.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {
	private FullScreenContentCallback contentCallback;

	public static void load(Context context, String unitId, AdRequest request, final InterstitialAdLoadCallback loadCallback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				loadCallback.onAdLoaded(new InterstitialAd());
			}
		});
	}

	public void setFullScreenContentCallback(FullScreenContentCallback contentCallback) {
		this.contentCallback = contentCallback;
	}

	public void show(Activity activity) {
		if (contentCallback != null) {
			contentCallback.onAdDismissedFullScreenContent();
		}
	}
}
