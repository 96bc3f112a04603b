// Stand-in for the Google Mobile Ads SDK's rewarded ad load callback: told of a failed or a loaded ad.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public interface RewardedAdLoadCallback {
	void onAdFailedToLoad(LoadAdError error);

	void onAdLoaded(RewardedAd ad);
}
