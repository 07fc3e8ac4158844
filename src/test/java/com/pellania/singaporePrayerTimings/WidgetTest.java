/*
 * Robolectric tests of the home-screen widget. Most tests pin the local time of day with
 * TestClock, create a widget through the shadow AppWidgetManager, and compare its views with the
 * bundled timetable row, the countdown helper and the Hijri date formatter. Others drive alarms,
 * broadcasts and updateWidgetService by hand, then idle the main looper so posted work runs before
 * anything is asserted. pinLocalTime changes the JVM-wide default time zone, which is shared
 * state, so it is put back after every test.
 */
package com.pellania.singaporePrayerTimings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import app.prayer.timing.PreferenceHelper;
import app.prayer.timing.TimingDatabase;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * At 15:00 this is the colour expected on the Luhar time and on the Magrib name, while the
     * Asar time stays black.
     */
    private static final int GREEN = Color.parseColor("#29b25f");
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    /**
     * Captured when the test instance is built, before any test pins a time, so that restoreZone
     * can bring back the original default.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    /**
     * Runs everything queued on the main looper, so broadcasts sent with sendBroadcast reach their
     * receivers before the assertions that follow.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void placedWidgetShowsTodayTheCountdownAndOpensTheApp() throws Exception {
        // At 15:00 the assertions below treat Asar as the next prayer, and its "h:mm" time is read
        // as afternoon.
        TestClock.pinLocalTime(15, 0);
        // Asar's sound is switched off so that its speaker icon must show off, in contrast to
        // Isha's, which is left at its default and expected on.
        PreferenceHelper.putBooleanPref(app, "alarmsound", "asar", false);
        int id = widgets.createWidget(AppWidget.class, R.layout.sample);
        View widget = widgets.getViewFor(id);
        Calendar today = Calendar.getInstance();
        JSONObject row = TestClock.row(today);

        assertEquals(TestClock.dateLabel(today), text(widget, R.id.w_date));
        assertEquals(row.getString("subuh"), text(widget, R.id.w_h_subuh));
        assertEquals(row.getString("sunrise"), text(widget, R.id.w_h_sunrise));
        assertEquals(row.getString("Luhr"), text(widget, R.id.w_h_luhar));
        assertEquals(row.getString("Asr"), text(widget, R.id.w_h_asar));
        assertEquals(row.getString("Maghrib"), text(widget, R.id.w_h_magrib));
        assertEquals(row.getString("Isha"), text(widget, R.id.w_h_isha));

        long asar = TestClock.at(today, row.getString("Asr"), true);
        // now is cut down to a whole minute. The widget may have been drawn during the previous
        // minute, so countdowns from both minutes are accepted.
        long now = System.currentTimeMillis() / 60000 * 60000;
        List<String> expected = Arrays.asList(MainScreenTest.countdown(asar, now, "Asar"),
                MainScreenTest.countdown(asar, now - 60000, "Asar"));
        // The widget's actual text is passed as the failure message, so a mismatch shows what was
        // drawn.
        assertTrue(text(widget, R.id.w_nxtwaqth), expected.contains(text(widget, R.id.w_nxtwaqth)));
        assertEquals(Color.BLACK, ((TextView) widget.findViewById(R.id.w_h_asar)).getCurrentTextColor());
        assertEquals(GREEN, ((TextView) widget.findViewById(R.id.w_h_luhar)).getCurrentTextColor());
        assertEquals(GREEN, ((TextView) widget.findViewById(R.id.w_n_magrib)).getCurrentTextColor());
        assertEquals(R.drawable.widspeaker_off, shadowOf(((ImageView) widget.findViewById(R.id.w_cn_asar)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.widspeaker_on, shadowOf(((ImageView) widget.findViewById(R.id.w_cn_isha)).getDrawable()).getCreatedFromResId());
        assertEquals(PrayerUtils.formatHijriDate(app, false), text(widget, R.id.w_hijri));

        widget.findViewById(R.id.w_bgLayout).performClick();
        assertEquals(Salah_timings.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void afterMaghribTheHijriDateIsTheNextDays() {
        // 23:50 falls after Maghrib, so the Hijri date shown must be the next day's form. The
        // assertFalse makes sure the two forms differ, otherwise the check would prove nothing.
        TestClock.pinLocalTime(23, 50);
        View widget = widgets.getViewFor(widgets.createWidget(AppWidget.class, R.layout.sample));

        assertEquals(PrayerUtils.formatHijriDate(app, true), text(widget, R.id.w_hijri));
        assertFalse(PrayerUtils.formatHijriDate(app, true).equals(PrayerUtils.formatHijriDate(app, false)));
        // At 23:50 Subuh is the next prayer, and its time is expected in black.
        assertEquals(Color.BLACK, ((TextView) widget.findViewById(R.id.w_h_subuh)).getCurrentTextColor());
    }

    @Test
    public void widgetKeepsItselfFresh() {
        int id = widgets.createWidget(AppWidget.class, R.layout.sample);
        ComponentName provider = new ComponentName(app, AppWidget.class);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(provider));
        idle();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Two alarms: the one set when the widget is enabled and the one-shot set by the update.
        assertEquals(2, alarms.getScheduledAlarms().size()); // the enable alarm and the update's one-shot
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(updateWidgetService.class.getName(), service.getComponent().getClassName());

        // the update's one-shot alarm fires: the widget is redrawn and the alarm armed again
        PreferenceHelper.putBooleanPref(app, "alarmsound", "luhar", false);
        // The one-shot is found by its saved intent having no action. If more than one matches,
        // the last one is kept.
        ShadowAlarmManager.ScheduledAlarm oneShot = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getAction() == null) {
                oneShot = alarm;
            }
        }
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(oneShot.operation); // delivered
        try {
            // send throws a checked exception, which is wrapped so that it fails the test.
            oneShot.operation.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        idle();
        // Luhar's sound was turned off just before the alarm fired, so an off icon proves the
        // widget was redrawn.
        assertEquals(R.drawable.widspeaker_off, iconOf(id, R.id.w_cn_luhar));
        assertEquals(2, alarms.getScheduledAlarms().size());

        // the service redraws on the time tick and on screen on, not on screen off
        Robolectric.buildService(updateWidgetService.class, service).create().startCommand(0, 1);
        PreferenceHelper.putBooleanPref(app, "alarmsound", "isha", false);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        assertEquals(R.drawable.widspeaker_off, iconOf(id, R.id.w_cn_isha));

        // Drains the record of started services, so the next lookup returns only the start caused
        // by the screen-off broadcast.
        while (shadowOf(app).getNextStartedService() != null) {
            // drop the starts made by the updates
        }
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // The default is false, so this passes only if the extra is really true.
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("screen_state", false));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        Intent screenOn = shadowOf(app).getNextStartedService();
        // The default is true, so this passes only if the extra is present and false.
        assertFalse(screenOn.getBooleanExtra("screen_state", true));
        PreferenceHelper.putBooleanPref(app, "alarmsound", "magrib", false);
        // Magrib's sound was turned off before this run, so the off icon shows that a screen-on
        // start redraws the widget.
        Robolectric.buildService(updateWidgetService.class, screenOn).create().startCommand(0, 2);
        assertEquals(R.drawable.widspeaker_off, iconOf(id, R.id.w_cn_magrib));

        // the last widget removed: the running service is stopped
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        // The faked list of running services contains updateWidgetService, so the disabled handler
        // finds it running and stops it.
        running.service = new ComponentName(app, updateWidgetService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(provider));
        idle();
        assertEquals(updateWidgetService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void enabledInTheBackgroundTheWidgetStartsItsServiceInTheForeground() {
        // The enabled broadcast is handed straight to a new provider, using a context from
        // AlarmTest.inTheBackground. The service it starts is then expected to post a foreground
        // notification when created.
        new AppWidget().onReceive(AlarmTest.inTheBackground(app), new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(updateWidgetService.class.getName(), started.getComponent().getClassName());
        updateWidgetService service = Robolectric.buildService(updateWidgetService.class, started).create().get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void aTableWithoutTodaysRowsIsLoadedAgainForTheWidget() throws Exception {
        TestClock.pinLocalTime(15, 0);
        // Per its own comment, this imports the current month into the timing table.
        MainScreenTest.start(); // imports this month
        Calendar today = Calendar.getInstance();
        // Deletes today's row and every later row, so today's timings are missing from the table.
        new TimingDatabase(app).getWritableDatabase().execSQL("DELETE FROM timing WHERE CAST(day AS INTEGER) >= ?",
                new Object[]{today.get(Calendar.DAY_OF_MONTH)});

        int id = widgets.createWidget(AppWidget.class, R.layout.sample);
        assertEquals(TestClock.row(today).getString("subuh"), text(widgets.getViewFor(id), R.id.w_h_subuh));
        // The row count equals the month's length (for example 28 in a non-leap February), which
        // shows the whole month was loaded again, not just today.
        assertEquals(today.getActualMaximum(Calendar.DAY_OF_MONTH), new TimingDatabase(app).getTimingCount());
    }

    @Test
    public void afterMidnightTheRunningServiceShowsTheNewDaysRow() {
        // At 23:59 the first tick draws the old day. The zone shift below then moves the local
        // time two minutes on, to about 00:01 of the next day.
        TestClock.pinLocalTime(23, 59);
        int id = widgets.createWidget(AppWidget.class, R.layout.sample);
        Robolectric.buildService(updateWidgetService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();

        TimeZone.setDefault(new SimpleTimeZone(TimeZone.getDefault().getRawOffset() + 2 * 60000, "two minutes on"));
        Calendar today = Calendar.getInstance();
        String day = Integer.toString(today.get(Calendar.DAY_OF_MONTH));
        SQLiteDatabase db = new TimingDatabase(app).getWritableDatabase();
        // The new day's Subuh is overwritten in the table, so a matching widget text proves the
        // row was read from the database and not from the JSON.
        db.execSQL("UPDATE timing SET subuh = ? WHERE day = ?", new Object[]{"4:44", day});
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();

        assertEquals(TestClock.dateLabel(today), text(widgets.getViewFor(id), R.id.w_date));
        assertEquals(DatabaseUtils.stringForQuery(db, "SELECT subuh FROM timing WHERE day = ?", new String[]{day}),
                text(widgets.getViewFor(id), R.id.w_h_subuh));
    }

    /**
     * Looks the widget up again each time, so the icon comes from its latest rendering.
     */
    private int iconOf(int id, int view) {
        return shadowOf(((ImageView) widgets.getViewFor(id).findViewById(view)).getDrawable()).getCreatedFromResId();
    }
}
