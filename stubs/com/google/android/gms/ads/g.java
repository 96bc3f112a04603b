// Stand-in for the Google Mobile Ads SDK's banner size: a width and a height in dp.
package com.google.android.gms.ads;

import android.content.Context;

public class g {
	public static final g c = new g(320, 50);

	final int widthDp;
	final int heightDp;

	g(int widthDp, int heightDp) {
		this.widthDp = widthDp;
		this.heightDp = heightDp;
	}

	/**
	 * A banner as wide as asked, as high as the fixed banner.
	 */
	public static g a(Context context, int widthDp) {
		return new g(widthDp, c.heightDp);
	}

	public int c(Context context) {
		return Math.round(heightDp * context.getResources().getDisplayMetrics().density);
	}
}
