/*
 * Keeps one interstitial ad in static state and loads banner ads into a given AdView, using the
 * Google Mobile Ads SDK. loadInterstitial drops any held ad, builds a new request and starts an
 * asynchronous load. The load's callback fills interstitialAd and sets interstitialLoaded.
 * showInterstitial shows the ad only after that callback has succeeded, so a call made before the
 * load finishes does nothing.
 */
package com.pellania.singaporePrayerTimings;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public class AdManager {
    private static AdRequest adRequest;
    public static com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;
    /**
     * Set true only by the load callback, and cleared on failure or when a new load starts, so it
     * tells showInterstitial whether the held ad came from a finished load.
     */
    private static boolean interstitialLoaded = false;

    // Load Interstitial Ad
    public static void loadInterstitial(Context context) {
        // The old ad is dropped first, so until the new load reports back, showInterstitial finds
        // nothing to show.
        if (interstitialAd != null) {
            interstitialAd = null;
            interstitialLoaded = false;
        }

        buildAdRequest();
        com.google.android.gms.ads.interstitial.InterstitialAd.load(
                context,
                context.getResources().getString(R.string.adv_unit_id),
                adRequest,
                new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        interstitialAd = null;
                        interstitialLoaded = false;
                    }

                    @Override
                    public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd ad) {
                        interstitialAd = ad;
                        interstitialLoaded = true;
                    }
                });
    }

    // Load Banner Ad
    public static void loadBanner(AdView adView) {
        if (adRequest != null) {
            adRequest = null;
        }

        // The banner gets its own freshly built request; the shared adRequest is cleared above and
        // is not used here.
        adView.loadAd(new AdRequest.Builder().build());

        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() { }

            @Override
            public void onAdOpened() { }

            @Override
            public void onAdClosed() { }
        });
    }

    // Build AdRequest
    private static void buildAdRequest() {
        if (adRequest != null) {
            adRequest = null;
        }
        adRequest = new AdRequest.Builder().build();
    }

    // Show Interstitial Ad
    public static void showInterstitial(Activity activity) {
        if (interstitialAd != null && interstitialLoaded) {
            interstitialAd.show(activity);
        }
    }
}
