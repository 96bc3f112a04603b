// Stand-in for the Google Mobile Ads SDK's start-up listener: told once the SDK is ready.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
	void onInitializationComplete(InitializationStatus status);
}
