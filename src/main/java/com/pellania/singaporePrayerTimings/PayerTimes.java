/*
 * Application subclass that keeps the application context and rations interstitial ads with a
 * counter stored in preferences.
 */
package com.pellania.singaporePrayerTimings;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import app.prayer.timing.PreferenceHelper;

public class PayerTimes extends Application {
    Context context;

    /**
     * Stored 0 loads and saves 1, then 2, then 3; the fourth call sees 3 and shows the ad, so one
     * ad appears every fourth call.
     */
    public void showInterstitial(Activity activity) {
        int advDisplayCount = PreferenceHelper.getIntPref(this.context, "AdvertisementIntersistial", "advDisplyCount");
        if (advDisplayCount == -1) {
            advDisplayCount = 0;
        }
        if (advDisplayCount > 2) {
            AdManager.showInterstitial(activity);
            // Counter starts over after the interstitial is shown
            advDisplayCount = 0;
        } else {
            AdManager.loadInterstitial(this.context);
            advDisplayCount++;
        }
        PreferenceHelper.putIntPref(this.context, "AdvertisementIntersistial", "advDisplyCount", advDisplayCount);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // showInterstitial reads and writes preferences through this field, so it is set once at
        // startup.
        context = getApplicationContext();
    }
}
