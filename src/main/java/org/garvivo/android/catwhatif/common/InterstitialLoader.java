/*
 * Loads full-screen interstitial ads and shows the most recently loaded one. load and loadAndShow
 * both store the loaded ad in interstitialAd. They differ only on dismissal: load starts a fresh
 * load, while loadAndShow calls the caller's CloseCallback. Loading is asynchronous, so a showAd
 * call made before onAdLoaded fires finds the previous ad or null.
 */
package org.garvivo.android.catwhatif.common;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialLoader {
    /**
     * Null until the first successful load; each later load overwrites it, and neither a show nor
     * a failed load clears it.
     */
    private InterstitialAd interstitialAd;
    private final Activity activity;

    public InterstitialLoader(Activity activity) {
        this.activity = activity;
    }

    public void load() {
        InterstitialAd.load(activity, "YOUR_INTERSTITIAL_AD_UNIT_ID",
                new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                InterstitialLoader.this.interstitialAd = interstitialAd;

                // Reload a new ad once the current one has been dismissed
                InterstitialLoader.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        // Each successful reload installs this same callback again, so the
                        // dismiss-and-reload cycle repeats for every ad loaded through load.
                        InterstitialLoader.this.load();
                    }
                });
            }
        });
    }

    /**
     * Only loads and stores an ad, as load does; showAd must still be called once it has arrived.
     * After that ad is dismissed, callback.onClosed runs if callback is non-null, and no reload
     * starts.
     */
    public void loadAndShow(final CloseCallback callback) {
        InterstitialAd.load(activity, "YOUR_INTERSTITIAL_AD_UNIT_ID",
                new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                InterstitialLoader.this.interstitialAd = interstitialAd;

                InterstitialLoader.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        if (callback != null) {
                            callback.onClosed();
                        }
                    }
                });
            }
        });
    }

    /**
     * onShown fires as soon as show(activity) returns, not when the ad closes. interstitialListener
     * may be null.
     */
    public void showAd(InterstitialListener interstitialListener) {
        // The field is not cleared here, so a later call shows the same ad object again unless a
        // newer load has replaced it.
        if (interstitialAd != null) {
            interstitialAd.show(activity);
            if (interstitialListener != null) {
                interstitialListener.onShown();
            }
        } else {
            if (interstitialListener != null) {
                interstitialListener.onUnavailable();
            }
        }
    }

    /**
     * Same behavior as showAd, with no other path.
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
