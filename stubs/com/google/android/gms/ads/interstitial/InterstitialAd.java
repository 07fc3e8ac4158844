// Stand-in for Google Mobile Ads' InterstitialAd (not served by the registries used here). Ads are
// not rebuilt: a load answers through the callback with an inert ad whose show displays nothing
// and only counts how often it was asked to show.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class InterstitialAd {
    public static int shownCount;

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            InterstitialAdLoadCallback callback) {
        callback.onAdLoaded(new InterstitialAd());
    }

    public void show(Activity activity) {
        shownCount++;
    }
}
