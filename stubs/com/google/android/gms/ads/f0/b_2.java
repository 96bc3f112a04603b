// Stand-in for the Google Mobile Ads SDK's interstitial load callback: told of a failed or a loaded ad.
package com.google.android.gms.ads.f0;

import com.google.android.gms.ads.m;

public class b_2 {
	public void a(m error) {
	}

	public void b(a_2 ad) {
	}
}
