/*
 * Builds an adaptive anchored banner as wide as the screen and places it in the activity's
 * LayoutAd container. loadBanner starts Mobile Ads initialization without waiting for it to
 * finish. It then adds a new AdView, resizes the container to the ad height and requests the ad.
 */
package org.garvivo.android.catwhatif.common;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import org.garvivo.android.catwhatif.R;

public class BannerAd {
	private Activity activity;

	public BannerAd(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Converts the display width from pixels to dp by dividing by density and truncating: 1080 px
	 * at density 2.75 gives 392 dp.
	 */
	public static AdSize getAdSize(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;

		int adWidth = (int) (widthPixels / density);

		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
	}
	
	public void loadDefaultBanner() {
		loadBanner("YOUR_BANNER_AD_UNIT_ID");
	}
	
	public void loadBanner(String unitId) {
		MobileAds.initialize(activity, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus status) {
			}
		});

		// Each call adds another AdView without removing earlier ones, so calling it twice leaves
		// two banners in the container.
		LinearLayout layoutAd = activity.findViewById(R.id.LayoutAd);

		BaseAdView adView = new AdView(activity);
		adView.setAdUnitId(unitId);
		layoutAd.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		AdSize adSize = getAdSize(activity);

		layoutAd.setVisibility(View.VISIBLE);
		// The container height is set in pixels from the ad size, so the slot is sized before the
		// ad arrives; the cast requires the container's layout params to be MarginLayoutParams.
		ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) layoutAd.getLayoutParams();
		mp.height = adSize.getHeightInPixels(activity.getApplicationContext());
		layoutAd.setLayoutParams(mp);
		adView.setAdSize(adSize);
		adView.loadAd(adRequest);
	}
}
