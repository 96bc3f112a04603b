package org.garvivo.android.catwhatif.common;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.MobileAds;

import org.garvivo.android.catwhatif.R;

public class BannerAd {
	private Activity activity;

	public BannerAd(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The ad width tracks the full display width, given in dp rather than pixels.
	 */
	public static com.google.android.gms.ads.g getAdSize(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;

		// Pixels divided by density gives dp. For example, 1080 px at density 3.0 gives 360.
		int adWidth = (int) (widthPixels / density);

		return com.google.android.gms.ads.g.a(activity, adWidth);
	}
	
	public void loadDefaultBanner() {
		loadBanner("YOUR_BANNER_AD_UNIT_ID");
	}
	
	public void loadBanner(String unitId) {
		MobileAds.a(activity, new com.google.android.gms.ads.e0.c_2() {
			@Override
			public void a(com.google.android.gms.ads.e0.b_2 arg0) {
			}
		});

		// The activity layout must contain a LinearLayout with id LayoutAd. Otherwise this is null
		// and addView throws.
		LinearLayout layoutAd = (LinearLayout) activity.findViewById(R.id.LayoutAd);

		com.google.android.gms.ads.k adView = new com.google.android.gms.ads.i(activity);
		adView.setAdUnitId(unitId);
		layoutAd.addView(adView);
		com.google.android.gms.ads.f adRequest = new com.google.android.gms.ads.f.a_2().c();
		com.google.android.gms.ads.g adSize = getAdSize(activity);

		layoutAd.setVisibility(View.VISIBLE);
		// The cast only works if the container's layout params are MarginLayoutParams.
		ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) layoutAd.getLayoutParams();
		// The container height comes from the same adSize that is later set on adView, so the two
		// match.
		mp.height = adSize.c(activity.getApplicationContext());
		layoutAd.setLayoutParams(mp);
		adView.setAdSize(adSize);
		adView.b(adRequest);
	}
}
