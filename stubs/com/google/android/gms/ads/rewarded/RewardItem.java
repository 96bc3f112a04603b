// Stand-in for the Google Mobile Ads SDK's reward: carries nothing, the code only receives it.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
