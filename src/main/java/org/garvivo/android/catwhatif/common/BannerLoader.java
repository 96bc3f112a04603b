/*
 * Loads a fixed-size standard banner into the activity's LayoutAd container; load is only an alias
 * for loadBanner.
 */
package org.garvivo.android.catwhatif.common;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;

import org.garvivo.android.catwhatif.R;

public class BannerLoader {
	private Activity activity;
	private int adContainerId;

	public BannerLoader(Activity activity) {
		this.activity = activity;
		this.adContainerId = R.id.LayoutAd;
	}

	public void load() {
		loadBanner();
	}
	
	public void loadBanner() {
	    // The ad request is sent before the view is attached, and each call appends one more
	    // AdView to the container.
	    LinearLayout layoutAd = activity.findViewById(adContainerId);

	    BaseAdView adView = new AdView(activity);
	    adView.setAdSize(AdSize.BANNER);

	    adView.setAdUnitId("YOUR_FIXED_BANNER_AD_UNIT_ID");
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);

	    layoutAd.addView(adView);
	}
}
