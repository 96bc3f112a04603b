package org.garvivo.android.catwhatif.common;

import android.app.Activity;
import android.widget.LinearLayout;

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
	    // The activity layout must contain a LinearLayout with id LayoutAd.
	    LinearLayout layoutAd = (LinearLayout)activity.findViewById(adContainerId);

	    com.google.android.gms.ads.k adView = new com.google.android.gms.ads.i(activity);
	    // Uses a fixed size, set before the unit id and the request.
	    adView.setAdSize(com.google.android.gms.ads.g.c);

	    adView.setAdUnitId("YOUR_FIXED_BANNER_AD_UNIT_ID");
	    com.google.android.gms.ads.f adRequest = new com.google.android.gms.ads.f.a_2().c();
	    adView.b(adRequest);

	    // The view is added after its request starts, while BannerAd adds it first.
	    layoutAd.addView(adView);
	}
}
