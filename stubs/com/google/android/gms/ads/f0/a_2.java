// Stand-in for the Google Mobile Ads SDK's interstitial ad: loads at once, and is dismissed as soon as it is shown.
package com.google.android.gms.ads.f0;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.f;
import com.google.android.gms.ads.l;

public class a_2 {
	private l contentCallback;

	public static void b(Context context, String unitId, f request, final b_2 loadCallback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				loadCallback.b(new a_2());
			}
		});
	}

	public void c(l contentCallback) {
		this.contentCallback = contentCallback;
	}

	public void e(Activity activity) {
		if (contentCallback != null) {
			contentCallback.b();
		}
	}
}
