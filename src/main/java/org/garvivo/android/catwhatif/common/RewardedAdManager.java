/*
 * Eager singleton that keeps at most one loaded rewarded ad and shows it on request. preload
 * starts an asynchronous load whose result goes into rewardedAd and is reported through
 * LoadCallback. disable blocks showing until the next successful load clears the flag.
 */
package org.garvivo.android.catwhatif.common;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class RewardedAdManager {
	private static RewardedAdManager instance = new RewardedAdManager();
	private RewardedAd rewardedAd;
	private boolean adsDisabled = false;
	
	protected RewardedAdManager() {
	}
	
	public static synchronized RewardedAdManager getInstance() {
		return instance;
	}
	
	/**
	 * listener is called without a null check, so it must be non-null; a failed load also drops
	 * any earlier ad, after which showAd does nothing.
	 */
	private void loadAd(Context context, String unitId, LoadCallback listener) {
		RewardedAd.load(context, unitId, new AdRequest.Builder().build(),
				new RewardedAdLoadCallback() {
			@Override
			public void onAdFailedToLoad(LoadAdError error) {
				rewardedAd = null;
				listener.onFailed();
			}
			
			@Override
			public void onAdLoaded(RewardedAd ad) {
				rewardedAd = ad;
				// A newly loaded ad lifts any earlier disable().
				adsDisabled = false;
				listener.onLoaded();
			}
		});
	}

	public void preload(Context context, LoadCallback listener) {
		loadAd(context, "YOUR_REWARDED_AD_UNIT_ID", listener);
	}
	
	public void disable() {
		adsDisabled = true;
	}
	
	/**
	 * Does nothing when no ad is loaded, or after disable() until the next ad loads. The field is
	 * not cleared after showing; disable() keeps the same ad from being passed again.
	 */
	public void showAd(Activity activity, OnUserEarnedRewardListener listener) {
		if (rewardedAd == null || adsDisabled) {
			return;
		}
		rewardedAd.show(activity, listener);
	}
	
	public interface LoadCallback {
		void onLoaded();
		void onFailed();
	}
	
}
