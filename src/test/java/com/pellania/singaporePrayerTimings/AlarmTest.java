/*
 * Robolectric tests follow the prayer alarm path: a boot, a time zone change, a fired alarm or a
 * madhab switch reaches MyAlarmReceiver, which starts DozEModeEnteryRestrictService, and
 * runStartedAlarmService runs that started service as Android would and checks the single exact
 * alarm it sets. The fired-alarm tests use fire to pin the clock a minute past a prayer and send
 * the delivery intent, then read the posted notification and the sound of its channel for each
 * athaan type and prayer. The last test starts AthaanService directly and checks which raw sound
 * it plays and when it stops. The default time zone is saved per instance and put back after each
 * test, so a change made by one test does not reach the next.
 */
package com.pellania.singaporePrayerTimings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import app.prayer.timing.PreferenceHelper;
import app.prayer.timing.TimingDatabase;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void soundsPlay() {
        // Every data source is reported as a 2000 ms clip, so MediaPlayer.create succeeds and
        // players can start; the AthaanService test depends on this length when it idles three
        // seconds for the sound to end.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Runs the alarm service that the receiver started, as Android would, and returns its alarm. */
    private ShadowAlarmManager.ScheduledAlarm runStartedAlarmService(String waqth, long at) {
        // Queued broadcasts are delivered only when the main looper idles, so the receiver has run
        // before its started services are read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DozEModeEnteryRestrictService.class.getName(), started.getComponent().getClassName());
        assertEquals(waqth, started.getStringExtra("waqth"));
        // The receiver must start exactly one service for each pass; a second start would show up
        // here.
        assertNull("one alarm a pass", shadowOf(app).getNextStartedService());
        // The service is built with the very intent the receiver started, so its "AlarmType",
        // "waqth" and "alarmTime" extras reach onStartCommand unchanged.
        DozEModeEnteryRestrictService service = Robolectric.buildService(DozEModeEnteryRestrictService.class, started).create().startCommand(0, 1).get();
        // startInForeground is called before any other work, which a start through
        // startForegroundService needs from API 26.
        assertNotNull("runs in the foreground", shadowOf(service).getLastForegroundNotification());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // Both values are divided down to whole seconds, so an expected 16:51:00.000 and a set
        // 16:51:00.347 give the same quotient and match.
        assertEquals(at / 1000, alarm.getTriggerAtMs() / 1000); // toMillis keeps the clock's millis
        assertTrue(alarm.isAllowWhileIdle());
        // isAlarmScheduled looks for the PendingIntent with request code 0 and no action, which is
        // the one the service has just set.
        assertTrue(AlarmScheduler.isAlarmScheduled(app));
        return alarm;
    }

    @Test
    public void bootWithAnEmptyTableCachesTheMonthAndSetsTheNextPrayersAlarm() throws Exception {
        // 15:00 falls between Luhr and Asr, so the next prayer is Asar.
        TestClock.pinLocalTime(15, 0);
        Calendar today = Calendar.getInstance();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        // The receiver fills the empty table with one row for each day of the current month, e.g.
        // 31 rows in a 31-day month.
        assertEquals(today.getActualMaximum(Calendar.DAY_OF_MONTH), new TimingDatabase(app).getTimingCount());
        // The alarm's PendingIntent holds the delivery intent that MyAlarmReceiver will get when
        // the alarm fires.
        Intent delivery = shadowOf(runStartedAlarmService("asar", TestClock.at(today, TestClock.row(today).getString("Asr"), true)).operation).getSavedIntent();
        assertEquals(MyAlarmReceiver.class.getName(), delivery.getComponent().getClassName());
        // With no action the receiver takes the delivery branch instead of rescheduling.
        assertNull(delivery.getAction());
        assertEquals("asar", delivery.getStringExtra("waqth"));
    }

    /** The app's context as Android gives it in the background: a plain service start is refused. */
    static Context inTheBackground(Context app) {
        // Only startService is overridden to throw as Android does for a background app; every
        // other call, startForegroundService included, goes through to the application and is
        // recorded there.
        return new ContextWrapper(app) {
            @Override
            public ComponentName startService(Intent service) {
                throw new IllegalStateException("Not allowed to start service " + service + ": app is in background");
            }
        };
    }

    @Test
    public void aBootInTheBackgroundStartsTheAlarmServiceInTheForeground() throws Exception {
        TestClock.pinLocalTime(15, 0);
        // onReceive is called directly with the wrapped context, so a start is recorded only if
        // the receiver uses a call the wrapper does not override.
        new MyAlarmReceiver().onReceive(inTheBackground(app), new Intent(Intent.ACTION_BOOT_COMPLETED));

        Calendar today = Calendar.getInstance();
        runStartedAlarmService("asar", TestClock.at(today, TestClock.row(today).getString("Asr"), true));
    }

    @Test
    public void pastIshaTheAlarmIsTomorrowsSubuh() throws Exception {
        // 23:30 is past Isha, so the next alarm is tomorrow's subuh, an AM time, hence false
        // below.
        TestClock.pinLocalTime(23, 30);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // A time zone change is handled like a boot and sets the next alarm again.
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));

        runStartedAlarmService("subhu", TestClock.at(tomorrow, TestClock.row(tomorrow).getString("subuh"), false));
    }

    /** The alarm for a prayer fires a minute after its time. */
    private void fire(String waqth, String column, boolean pm, String switchKey) throws Exception {
        Calendar today = Calendar.getInstance();
        // Stored times read "h:mm" on a 12-hour clock, without AM or PM.
        String[] time = TestClock.row(today).getString(column).split(":");
        int hour = Integer.parseInt(time[0]);
        // Afternoon times get 12 hours added, except 12 itself, and one minute is added: "4:50"
        // with pm gives 16:51 and "12:58" gives 12:59.
        TestClock.pinLocalTime(pm && hour != 12 ? hour + 12 : hour, Integer.parseInt(time[1]) + 1);
        Intent alarm = new Intent(app, MyAlarmReceiver.class);
        alarm.putExtra("waqth", switchKey);
        // The intent carries no action, so the receiver treats it as a fired alarm.
        alarm.putExtra("alarmTime", "0");
        app.sendBroadcast(alarm);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aFiredAlarmNotifiesWithTheAthaanSoundAndSetsTheNextAlarm() throws Exception {
        // The sound depends on both the chosen athaan type and the prayer's switch under
        // "alarmsound".
        PreferenceHelper.putStringPref(app, "settings", "athaanType", "Thakbeer");
        PreferenceHelper.putBooleanPref(app, "alarmsound", "asar", true);
        fire("asar", "Asr", true, "asar");

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle());
        assertEquals("Time for Asar", shadowOf(notification).getContentText());
        // The sound is checked on the notification's channel, read through its channel id.
        assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/raw/thakbeer"),
                manager.getNotificationChannel(notification.getChannelId()).getSound());
        Calendar today = Calendar.getInstance();
        // Once Asar has fired, the next alarm is Maghrib under the key "magrib".
        runStartedAlarmService("magrib", TestClock.at(today, TestClock.row(today).getString("Maghrib"), true));
    }

    @Test
    public void aNotificationInSilentModeLeavesTheAthaanSoundForTheNextOne() throws Exception {
        PreferenceHelper.putStringPref(app, "settings", "athaanType", "Thakbeer");
        PreferenceHelper.putBooleanPref(app, "alarmsound", "asar", true);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The first notification is posted while the ringer is silent; the second, posted after
        // the ringer is back to normal, must still carry the thakbeer sound on its channel.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        fire("asar", "Asr", true, "asar");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cleared so that get(0) after the second fire reads the new notification.
        manager.cancelAll();

        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        fire("asar", "Asr", true, "asar");
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/raw/thakbeer"),
                manager.getNotificationChannel(notification.getChannelId()).getSound());
    }

    @Test
    public void theSoundFollowsTheAthaanTypeAndPrayer() throws Exception {
        // Each case holds the athaan type, the prayer's switch key, its column in the timing row
        // and the expected raw sound; one type can map to different sounds, as Haram Shareef gives
        // fajr for subhu but adhan for luhar.
        String[][] cases = {{"Haram Shareef", "subhu", "subuh", "fajr"}, {"Haram Shareef", "luhar", "Luhr", "adhan"},
                {"Hafil Hasan", "magrib", "Maghrib", "hasan"}};
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (String[] c : cases) {
            PreferenceHelper.putStringPref(app, "settings", "athaanType", c[0]);
            PreferenceHelper.putBooleanPref(app, "alarmsound", c[1], true);
            // Subuh is the only morning prayer here, so every other case pins a PM time.
            fire(c[1], c[2], !c[1].equals("subhu"), c[1]);
            Notification notification = shadowOf(manager).getAllNotifications().get(0);
            assertEquals(c[0], Uri.parse("android.resource://" + app.getPackageName() + "/raw/" + c[3]),
                    manager.getNotificationChannel(notification.getChannelId()).getSound());
            manager.cancelAll();
        }
    }

    @Test
    public void aPrayerSwitchedOffGetsNoNotificationButTheNextAlarm() throws Exception {
        PreferenceHelper.putBooleanPref(app, "alarmsound", "asar", false);
        fire("asar", "Asr", true, "asar");

        // With the prayer switched off nothing is posted, yet the alarm for the following prayer
        // is still set.
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        Calendar today = Calendar.getInstance();
        runStartedAlarmService("magrib", TestClock.at(today, TestClock.row(today).getString("Maghrib"), true));
    }

    @Test
    public void switchingTheMadhabReschedulesWithTheHanafiTimes() throws Exception {
        TestClock.pinLocalTime(15, 0);
        // Settings is opened with the two extras the main screen passes to it.
        Intent intent = new Intent(app, Settings.class).putExtra("sunrisecurrentview", "6:59").putExtra("dateNextview", "17/12/2026");
        Settings settings = Robolectric.buildActivity(Settings.class, intent).setup().get();
        // The click saves "Hanafi" under "MadhabCalc" and sends madhabChangedAction to
        // MyAlarmReceiver, which sets the Asar alarm again from the "Hanafi" column.
        settings.findViewById(R.id.hanafiButton).performClick();

        Calendar today = Calendar.getInstance();
        runStartedAlarmService("asar", TestClock.at(today, TestClock.row(today).getString("Hanafi"), true));
    }

    /**
     * Starts AthaanService for one prayer under the given athaan type and checks that it is
     * playing the expected raw resource.
     */
    private ServiceController<AthaanService> play(String type, String waqth, int sound) {
        PreferenceHelper.putStringPref(app, "settings", "athaanType", type);
        ServiceController<AthaanService> service = Robolectric.buildService(AthaanService.class,
                new Intent(app, AthaanService.class).putExtra("waqthname", waqth)).create().startCommand(0, 1);
        assertEquals(type + " " + waqth, sound, shadowOf(service.get().mediaPlayer).getSourceResId());
        assertTrue(service.get().mediaPlayer.isPlaying());
        return service;
    }

    @Test
    public void athaanServicePlaysThePrayersSoundUntilItEndsOrIsDestroyed() {
        ServiceController<AthaanService> service = play("Thakbeer", "asar", R.raw.thakbeer);
        MediaPlayer player = service.get().mediaPlayer;
        // Destroying the service releases its player, which leaves it in the END state.
        service.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        service = play("Alert Sound", "luhar", R.raw.notification);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the two-second sound ends
        // The service stops itself once the clip has finished.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Sunrise plays the wake sound even though Thakbeer is chosen, and Hafil Thowheed plays
        // fajr for subuh.
        play("Thakbeer", "sunrise", R.raw.wake).destroy();
        play("Hafil Thowheed", "subhu", R.raw.fajr).destroy();
        play("Beep Sound", "isha", R.raw.beep).destroy();
    }
}
