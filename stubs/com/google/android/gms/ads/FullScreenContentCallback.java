// Stand-in for the Google Mobile Ads SDK's full-screen content callback: told when a shown ad is dismissed.
package com.google.android.gms.ads;

public class FullScreenContentCallback {
	public void onAdDismissedFullScreenContent() {
	}
}
