// Stand-in for the Google Mobile Ads SDK's rewarded ad load callback: told of a failed or a loaded ad.
package com.google.android.gms.ads.j0;

import com.google.android.gms.ads.m;

public interface d {
	void a(m error);

	void b(c_2 ad);
}
