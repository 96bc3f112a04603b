package org.garvivo.android.catwhatif.common;

import android.app.Activity;

public class InterstitialLoader {
    /**
     * Null until a load succeeds, then replaced by each later successful load.
     */
    private com.google.android.gms.ads.f0.a_2 interstitialAd;
    private final Activity activity;

    public InterstitialLoader(Activity activity) {
        this.activity = activity;
    }

    /**
     * After each successful load, a listener on that ad calls load again. This keeps refilling the
     * field.
     */
    public void load() {
        com.google.android.gms.ads.f0.a_2.b(activity, "YOUR_INTERSTITIAL_AD_UNIT_ID",
                new com.google.android.gms.ads.f.a_2().c(), new com.google.android.gms.ads.f0.b_2() {
            // A failed load only reaches the superclass, and interstitialAd keeps its earlier
            // value.
            @Override
            public void a(com.google.android.gms.ads.m adError) {
                super.a(adError);
            }

            @Override
            public void b(com.google.android.gms.ads.f0.a_2 interstitialAd) {
                super.b(interstitialAd);
                InterstitialLoader.this.interstitialAd = interstitialAd;

                // Reload a new ad once the current one has been dismissed
                InterstitialLoader.this.interstitialAd.c(new com.google.android.gms.ads.l() {
                    @Override
                    public void b() {
                        super.b();
                        InterstitialLoader.this.load();
                    }
                });
            }
        });
    }

    /**
     * Loads without showing and without reloading. The callback runs only through the listener on
     * the loaded ad, and only when it is non-null.
     */
    public void loadAndShow(final CloseCallback callback) {
        com.google.android.gms.ads.f0.a_2.b(activity, "YOUR_INTERSTITIAL_AD_UNIT_ID",
                new com.google.android.gms.ads.f.a_2().c(), new com.google.android.gms.ads.f0.b_2() {
            @Override
            public void a(com.google.android.gms.ads.m adError) {
                super.a(adError);
            }

            @Override
            public void b(com.google.android.gms.ads.f0.a_2 interstitialAd) {
                super.b(interstitialAd);
                InterstitialLoader.this.interstitialAd = interstitialAd;

                InterstitialLoader.this.interstitialAd.c(new com.google.android.gms.ads.l() {
                    @Override
                    public void b() {
                        super.b();
                        if (callback != null) {
                            callback.onClosed();
                        }
                    }
                });
            }
        });
    }

    /**
     * onShown fires as soon as e(activity) returns, not when the ad closes. interstitialListener
     * may be null.
     */
    public void showAd(InterstitialListener interstitialListener) {
        if (interstitialAd != null) {
            interstitialAd.e(activity);
            if (interstitialListener != null) {
                interstitialListener.onShown();
            }
        } else {
            // A null interstitialAd means no load has succeeded yet.
            if (interstitialListener != null) {
                interstitialListener.onUnavailable();
            }
        }
    }

    /**
     * Behaves exactly like showAd.
     */
    public void showAdOrFallback(final InterstitialListener interstitialListener) {
        showAd(interstitialListener);
    }

    public interface InterstitialListener {
        void onUnavailable();
        void onShown();
    }

    public interface CloseCallback {
        void onClosed();
    }
}
