/*
 * Checks the defaults PreferenceHelper gives for missing keys and the Hijri date
 * Salah_timings.formatHijriDate works out from a Gregorian day, month and year plus an adjustment.
 */
package com.pellania.singaporePrayerTimings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.prayer.timing.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void missingPreferencesGiveTheirDefaults() {
        Context context = RuntimeEnvironment.getApplication();
        // The defaults differ by file: a missing "alarmsound" switch reads true, a missing
        // "dbRefresh" flag false, a missing int -1 and a missing string empty.
        assertTrue(PreferenceHelper.getBooleanPref(context, "alarmsound", "asar"));
        assertFalse(PreferenceHelper.getBooleanPref(context, "dbRefresh", "asar"));
        assertEquals(-1, PreferenceHelper.getIntPref(context, "currentMonth", "adjustVal"));
        assertEquals("", PreferenceHelper.getStringPref(context, "settings", "MadhabCalc"));
        PreferenceHelper.putBooleanPref(context, "alarmsound", "asar", false);
        assertFalse(PreferenceHelper.getBooleanPref(context, "alarmsound", "asar"));
    }

    @Test
    public void hijriConversionCountsTheTabularCalendarAndTheAdjustment() {
        // 1 January 2000 is day 2451545, 25 Ramadan 1420 in the 30-year cycle
        assertEquals("25 - Ramadan - 1420.0", Salah_timings.formatHijriDate(1, 1, 2000, 0));
        // The adjustment is added in days: 0 gives the 25th, 2 gives the 27th of the same month.
        assertEquals("27 - Ramadan - 1420.0", Salah_timings.formatHijriDate(1, 1, 2000, 2));
        // Arguments are day, month, year, so this is 5 April 2000, where the Hijri year rolls over
        // to 1421.
        assertEquals("1 - Muharram - 1421.0", Salah_timings.formatHijriDate(5, 4, 2000, 0));
    }
}
