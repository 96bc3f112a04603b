// Stand-in for the Google Mobile Ads SDK's rewarded ad: loads at once, and grants its reward as soon as it is shown.
package com.google.android.gms.ads.j0;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.f;
import com.google.android.gms.ads.rewarded.RewardItem;

public class c_2 {
	public static void b(Context context, String unitId, f request, final d loadCallback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				loadCallback.b(new c_2());
			}
		});
	}

	public void c(Activity activity, OnUserEarnedRewardListener listener) {
		listener.onUserEarnedReward(new RewardItem());
	}
}
