// Stand-in for the Google Mobile Ads SDK's entry point: starts at once and tells the listener it is ready.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
	public static void a(Context context, com.google.android.gms.ads.e0.c_2 listener) {
		listener.a(new com.google.android.gms.ads.e0.b_2());
	}
}
