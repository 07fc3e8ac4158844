/*
 * Robolectric tests of the Salah_timings main screen: a first start imports the month into
 * TimingDatabase and builds one pager page for each day left, with each prayer time, the next
 * prayer in green with its countdown, and the page dots. Further tests check that a stored month
 * is reused, that the alarm rolls over to the next month's first subuh, that the Hanafi columns
 * are shown and that the speaker icons switch each prayer's alert. The static helpers start, page,
 * text and countdown are also used by NavigationTest and ScreensTest.
 */
package com.pellania.singaporePrayerTimings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import app.prayer.timing.PreferenceHelper;
import app.prayer.timing.TimingDatabase;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The text colour the main screen gives the next prayer.
     */
    static final int GREEN = Color.parseColor("#3cc070");
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    static Salah_timings start() {
        return Robolectric.buildActivity(Salah_timings.class).setup().get();
    }

    /** The pager's page view for the given index (pages are found by their date label). */
    static View page(Salah_timings activity, int index) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView date = pager.getChildAt(i).findViewById(R.id.id_date1);
            if (date.getText().toString().equals(activity.dateLabels[index])) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("page " + index + " not built");
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Counts whole minutes, rounded down: 110 minutes gives "1 hour 50 minutes to Asar" and 121
     * gives "2 hours 1 minute to Asar".
     */
    static String countdown(long target, long now, String name) {
        long minutes = (target - now) / 60000;
        return (minutes / 60 == 1 ? "1 hour " : minutes / 60 + " hours ") + minutes % 60
                + (minutes % 60 == 1 ? " minute" : " minutes") + " to " + name;
    }

    @Test
    public void firstStartImportsTheMonthAndShowsTodayWithTheNextPrayer() throws Exception {
        TestClock.pinLocalTime(15, 0);
        Salah_timings activity = start();
        Calendar today = Calendar.getInstance();
        JSONObject row = TestClock.row(today);
        int daysInMonth = today.getActualMaximum(Calendar.DAY_OF_MONTH);

        assertEquals(daysInMonth, new TimingDatabase(activity).getTimingCount());
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // One page for each day left in the month, today included: on the 29th of a 31-day month
        // that is 3 pages.
        assertEquals(daysInMonth - today.get(Calendar.DAY_OF_MONTH) + 1, pager.getAdapter().getCount());

        View page = page(activity, 0);
        assertEquals(TestClock.dateLabel(today), text(page, R.id.id_date1));
        assertTrue(text(page, R.id.id_hijri).matches("\\d+ - [A-Za-z' ]+ - \\d{4}"));
        // The page adds AM to subuh and sunrise and PM to every later prayer.
        assertEquals(row.getString("subuh") + " AM", text(page, R.id.id_subuh));
        assertEquals(row.getString("sunrise") + " AM", text(page, R.id.id_sunrise));
        assertEquals(row.getString("Luhr") + " PM", text(page, R.id.id_luhar));
        assertEquals(row.getString("Asr") + " PM", text(page, R.id.id_asar));
        assertEquals(row.getString("Maghrib") + " PM", text(page, R.id.id_magrib));
        assertEquals(row.getString("Isha") + " PM", text(page, R.id.id_isha));

        // 15:00 lies between Luhar and Asar: Asar is next, in green, with its countdown
        assertEquals(GREEN, ((TextView) page.findViewById(R.id.id_asar)).getCurrentTextColor());
        assertFalse(GREEN == ((TextView) page.findViewById(R.id.id_luhar)).getCurrentTextColor());
        long asar = TestClock.at(today, row.getString("Asr"), true);
        // Now is rounded down to the minute, and the count from the previous minute is accepted as
        // well, in case the minute turns between drawing the page and reading it.
        long now = System.currentTimeMillis() / 60000 * 60000;
        List<String> expected = Arrays.asList(countdown(asar, now, "Asar"), countdown(asar, now - 60000, "Asar"));
        assertTrue(text(page, R.id.nxtwaqthHours), expected.contains(text(page, R.id.nxtwaqthHours)));

        // the dots follow the page: the first dot for today, the last one for the last page
        LinearLayout dots = activity.findViewById(R.id.layout_dot);
        int primary = activity.getResources().getColor(R.color.colorPrimary);
        assertEquals(primary, ((TextView) dots.getChildAt(0)).getCurrentTextColor());
        // The dot strip's third child is the one lit for the last page, and the first dot must no
        // longer be lit.
        if (pager.getAdapter().getCount() > 1) {
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            // Idling runs the page-change listener that recolours the dots.
            ShadowLooper.idleMainLooper();
            assertEquals(primary, ((TextView) dots.getChildAt(2)).getCurrentTextColor());
            assertFalse(primary == ((TextView) dots.getChildAt(0)).getCurrentTextColor());
        }
    }

    @Test
    public void secondStartReusesTheStoredMonth() {
        start();
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // Today's stored subuh is changed after the first start; seeing "4:44" on the second start
        // shows the table was read again rather than imported anew.
        new TimingDatabase(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .execSQL("UPDATE timing SET subuh = ? WHERE day = ?", new Object[]{"4:44", Integer.toString(day)});

        assertEquals("4:44 AM", text(page(start(), 0), R.id.id_subuh));
    }

    @Test
    public void afterIshaOnTheLastLoadedDayTheAlarmIsTheNextMonthsFirstSubuh() throws Exception {
        // 22:00 is after Isha, so the alarm goes to the next day's subuh.
        TestClock.pinLocalTime(22, 0);
        start();
        Calendar next = Calendar.getInstance();
        // Rows after today are deleted so today is the last day loaded; day is cast because the
        // column holds text, and as text "9" would sort after "10".
        new TimingDatabase(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .execSQL("DELETE FROM timing WHERE CAST(day AS INTEGER) > ?", new Object[]{next.get(Calendar.DAY_OF_MONTH)});
        // Drains every service start from the first launch so the next read sees only the second
        // launch's request.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // drop the first start's alarm request
        }

        start();
        next.add(Calendar.MONTH, 1);
        // The day is set after the month is added, so 31 January gives 1 February and not a day in
        // March.
        next.set(Calendar.DAY_OF_MONTH, 1);
        Intent alarm = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("subhu", alarm.getStringExtra("waqth"));
        // Compared in whole seconds, as in AlarmTest.
        assertEquals(TestClock.at(next, TestClock.row(next).getString("subuh"), false) / 1000,
                Long.parseLong(alarm.getStringExtra("alarmTime")) / 1000);
    }

    @Test
    public void hanafiShowsTheHanafiAsarAndIsha() throws Exception {
        // With "Hanafi" under "MadhabCalc", Asar is read from the "Hanafi" column and Isha from
        // "IshaH".
        PreferenceHelper.putStringPref(RuntimeEnvironment.getApplication(), "settings", "MadhabCalc", "Hanafi");
        View page = page(start(), 0);
        JSONObject row = TestClock.row(Calendar.getInstance());

        assertEquals(row.getString("Hanafi") + " PM", text(page, R.id.id_asar));
        assertEquals(row.getString("IshaH") + " PM", text(page, R.id.id_isha));
    }

    @Test
    public void speakerIconsSwitchEachPrayersAlert() {
        Salah_timings activity = start();
        // The sixth icon is sunrise and uses the sun drawables rather than the speaker ones.
        int[] icons = {R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4, R.id.imageView5, R.id.imageView6};
        String[] keys = {"subhu", "luhar", "asar", "magrib", "isha", "sunrise"};
        for (int i = 0; i < icons.length; i++) {
            // The value is read before the click because the starting value depends on the
            // defaults, and the click must flip it whichever way it was.
            boolean before = PreferenceHelper.getBooleanPref(activity, "alarmsound", keys[i]);
            page(activity, 0).findViewById(icons[i]).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(keys[i], !before, PreferenceHelper.getBooleanPref(activity, "alarmsound", keys[i]));
            int expected = i == 5 ? (before ? R.drawable.sun_off : R.drawable.sun_on)
                    : (before ? R.drawable.speaker_off : R.drawable.speaker_on);
            ImageView shown = page(activity, 0).findViewById(icons[i]);
            assertEquals(keys[i], expected, shadowOf(shown.getDrawable()).getCreatedFromResId());
        }
    }
}
