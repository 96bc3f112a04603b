// Stand-in for the Google Mobile Ads SDK's start-up listener: told once the SDK is ready.
package com.google.android.gms.ads.e0;

public interface c_2 {
	void a(b_2 status);
}
