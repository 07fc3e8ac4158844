package com.pellania.singaporePrayerTimings;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.f_2;
import com.google.android.gms.ads.l;

/**
 * Static ad state shared by the whole process. At most one interstitial is held at a time.
 */
public class AdManager {
    private static f_2 adRequest;
    public static com.google.android.gms.ads.x.a_2 interstitialAd;
    private static boolean interstitialLoaded = false;

    // Load Interstitial Ad
    public static void loadInterstitial(Context context) {
        // The previous ad is dropped before a new load starts, so showInterstitial does nothing
        // until the new load succeeds.
        if (interstitialAd != null) {
            interstitialAd = null;
            interstitialLoaded = false;
        }

        buildAdRequest();
        // A failure clears the ad. A success stores it and sets interstitialLoaded, which
        // showInterstitial checks.
        com.google.android.gms.ads.x.a_2.a(
                context,
                context.getResources().getString(R.string.adv_unit_id),
                adRequest,
                new com.google.android.gms.ads.x.b_2() {
                    @Override
                    public void a(l adError) {
                        interstitialAd = null;
                        interstitialLoaded = false;
                    }

                    @Override
                    public void b(com.google.android.gms.ads.x.a_2 ad) {
                        interstitialAd = ad;
                        interstitialLoaded = true;
                    }
                });
    }

    // Load Banner Ad
    public static void loadBanner(AdView adView) {
        // The banner uses its own new request. Clearing the shared request is harmless because
        // buildAdRequest always makes a new one.
        if (adRequest != null) {
            adRequest = null;
        }

        adView.b(new f_2.a_2().c());

        adView.setAdListener(new com.google.android.gms.ads.c_2() {
            @Override
            public void k() { }

            @Override
            public void o() { }

            @Override
            public void t() { }
        });
    }

    // Build AdRequest
    private static void buildAdRequest() {
        if (adRequest != null) {
            adRequest = null;
        }
        adRequest = new f_2.a_2().c();
    }

    // Show Interstitial Ad
    public static void showInterstitial(Activity activity) {
        // An ad is shown only after a successful load callback.
        if (interstitialAd != null && interstitialLoaded) {
            interstitialAd.d(activity);
        }
    }
}
