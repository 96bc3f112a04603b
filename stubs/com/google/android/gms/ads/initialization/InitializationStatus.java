// Stand-in for the Google Mobile Ads SDK's start-up status: carries nothing, the stand-in is always ready.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
