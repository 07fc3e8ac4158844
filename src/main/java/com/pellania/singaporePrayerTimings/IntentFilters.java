package com.pellania.singaporePrayerTimings;

import android.content.Intent;
import android.content.IntentFilter;

/**
 * Class for common Intent Filters used by this app
 */
public class IntentFilters {
    /**
     * IntentFilter to receive broadcasts when package is updated.
     */
    public final static IntentFilter packageAndTimeFilter = new IntentFilter();

    /**
     * IntentFilter to receive time / timezone / date change broadcasts
     */
    public final static IntentFilter timeFilter = new IntentFilter();

    static {
        // Because a data scheme is set, this filter matches only intents whose data uses the
        // package scheme, which is the form ACTION_PACKAGE_REPLACED uses.
        packageAndTimeFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        packageAndTimeFilter.addAction(Intent.ACTION_TIME_TICK);
        packageAndTimeFilter.addAction(Intent.ACTION_TIME_CHANGED);
        packageAndTimeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        packageAndTimeFilter.addAction(Intent.ACTION_DATE_CHANGED);
        packageAndTimeFilter.addDataScheme("package");


         // No data scheme is set here, so the time and date broadcasts, which carry no data, can
         // match. ACTION_TIME_TICK reaches only receivers registered in code.
         timeFilter.addAction(Intent.ACTION_TIME_TICK);
         timeFilter.addAction(Intent.ACTION_TIME_CHANGED);
         timeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
         timeFilter.addAction(Intent.ACTION_DATE_CHANGED);
    }
}
