// Stand-in for the Google Mobile Ads SDK's banner view made from a Context.
package com.google.android.gms.ads;

import android.content.Context;

public class i extends k {
	public i(Context context) {
		super(context);
	}
}
