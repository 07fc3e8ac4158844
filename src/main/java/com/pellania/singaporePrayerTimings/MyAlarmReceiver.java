/*
 * Schedules the next upcoming prayer alarm from a table of one month's timings, and shows the
 * prayer notification when an alarm broadcast arrives. onReceive stores the context in a field and
 * then calls scheduleAlarms. scheduleAlarms reloads the current month from the bundled JSON
 * resource into TimingDatabase when the stored month preference differs or the table is empty. It
 * then walks today's rows to find the first time still ahead. When today's prayers are used up it
 * schedules tomorrow's Fajr, reading next month's JSON through scheduleFromData at a month
 * boundary. PrayerUtils holds shared static state such as the current date fields, madhab and
 * currentPrayer.
 */
package com.pellania.singaporePrayerTimings;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import org.json.JSONObject;
import app.prayer.timing.PreferenceHelper;
import app.prayer.timing.PrayerTiming;
import app.prayer.timing.TimingDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

public class MyAlarmReceiver extends BroadcastReceiver {
    /**
     * Set by onReceive on each broadcast; every helper reads this field, so none of them can run
     * before onReceive has stored it.
     */
    Context context;
    /**
     * Created anew by each scheduleAlarms call and shared with cacheMonth, which clears and
     * refills it.
     */
    TimingDatabase timingDb;
    /**
     * Reused as a single mutable row for every insert in cacheMonth; it is only assigned in the
     * branch of scheduleAlarms that handles a table with no rows for today.
     */
    PrayerTiming prayerData;
    Calendar calendar = Calendar.getInstance();

    // Schedule the next prayer alarm — called on boot, date/time change, notification delivery and after caching a month
    private void scheduleAlarms() {
        timingDb = new TimingDatabase(context, this);
        int numOfData = timingDb.getTimingCount();

        // Must run before the reads below, because day, month, year and currentMinuteMillis are
        // static fields that this call updates.
        PrayerUtils.refreshCurrentTime();
        int currentDay = PrayerUtils.day;
        int currentMonth = PrayerUtils.month;
        int currentYear = PrayerUtils.year;
        // Offset of 3600 added to the current time before comparing against prayer times
        long currentTimeMillis = PrayerUtils.currentMinuteMillis + (1 * 60 * 60);

        int getCurrentMonthFromPref = PreferenceHelper.getIntPref(context, "currentMonth", "month");
        // Re-caches when the month has rolled over (stored 5, now 6) or when the table holds no
        // rows at all.
        if (getCurrentMonthFromPref != currentMonth || numOfData == 0) {
            try {
                // The month is saved before caching so that the scheduleAlarms call at the end of
                // cacheMonth sees a matching month and goes straight to today's rows.
                PreferenceHelper.putIntPref(context, "currentMonth", "month", currentMonth);
                cacheMonth(currentDay, currentMonth, currentYear, currentTimeMillis);
            } catch (Exception e) {

            }
        }

        // Rows are matched by day and month only; the year is not part of the query.
        String prayerTimingTodyString = "SELECT * FROM timing where day=" + currentDay + " AND month=" + currentMonth;
        ArrayList dbListTodayData = timingDb.queryStrings(prayerTimingTodyString);

        if (dbListTodayData.size() > 0) {
            for (int nTimeIndex = 0; nTimeIndex < dbListTodayData.size(); nTimeIndex++) {
                // Each entry is parsed as an "H:MM" string, and its position indexes
                // PrayerUtils.prayerNames, so the row order must match that array.
                String[] timeSplitValuesStr = dbListTodayData.get(nTimeIndex).toString().split(":");
                int currentHourTiming = Integer.valueOf(timeSplitValuesStr[0].trim());
                int currentMinuteTiming = Integer.valueOf(timeSplitValuesStr[1].trim());

                // Luhar, Asar, Magrib, and Isha are stored in 12-hour format; add 12 to convert to 24-hour
                if (PrayerUtils.prayerNames[nTimeIndex].equals("luhar") && currentHourTiming != 12) {
                    // For example, luhar stored as 1:15 becomes 13:15, while 12:40 stays as it is
                    // because noon needs no shift.
                    currentHourTiming = currentHourTiming + 12;
                } else if (PrayerUtils.prayerNames[nTimeIndex].equals("asar")
                        || PrayerUtils.prayerNames[nTimeIndex].equals("magrib")
                        || PrayerUtils.prayerNames[nTimeIndex].equals("isha")) {
                    // For example, asar 4:30 becomes 16:30; fajr and any other name pass through
                    // unchanged.
                    currentHourTiming = currentHourTiming + 12;
                }

                // Note: the month is passed to toMillis 0-based (currentMonth - 1)
                long setSystemTimeInMillis = PrayerUtils.toMillis(currentDay, currentMonth - 1, currentYear, currentHourTiming, currentMinuteTiming, 0);

                // Only schedule if this prayer hasn't passed yet
                if (currentTimeMillis < setSystemTimeInMillis) {
                    // currentPrayer is the name followed by the day, e.g. asar on the 7th gives
                    // "asar7". The break keeps only the earliest prayer still ahead.
                    PrayerUtils.currentPrayer = PrayerUtils.prayerNames[nTimeIndex] + currentDay;
                    AlarmScheduler.scheduleSingleAlarm(context, setSystemTimeInMillis, PrayerUtils.prayerNames[nTimeIndex]);
                    break;
                }
                // Reached only when the prayer just checked has passed; if a later prayer is still
                // ahead, it overwrites this value before the break.
                PrayerUtils.currentPrayer = PrayerUtils.prayerNames[0] + currentDay;
                // If all of today's prayers have passed, wrap to tomorrow's Fajr
                if (nTimeIndex == dbListTodayData.size() - 1) {
                    // day + 1 can exceed the month's length, e.g. 31 becomes 32. The query then
                    // returns no rows, which sends control to the month-boundary branch.
                    int tomorrowDay = currentDay + 1;
                    String tomorrowDayString = "SELECT * FROM timing where day=" + tomorrowDay + " AND month=" + currentMonth;
                    ArrayList dbListTomorrowData = timingDb.queryStrings(tomorrowDayString);
                    if (dbListTomorrowData.size() > 0) {
                        // Tomorrow still same month — schedule tomorrow's Fajr directly
                        String[] timeSplitTomorrowValuesStr = dbListTomorrowData.get(0).toString().split(":");
                        int currentHourTomorrowTiming = Integer.valueOf(timeSplitTomorrowValuesStr[0].trim());
                        int currentMinuteTomorrowTiming = Integer.valueOf(timeSplitTomorrowValuesStr[1].trim());
                        // Fajr is a morning time, so no 12-hour shift is applied, and no
                        // comparison with the current time is made here.
                        long timeTomorrowSetSystemTimeInMillis = PrayerUtils.toMillis(tomorrowDay, currentMonth - 1, currentYear, currentHourTomorrowTiming, currentMinuteTomorrowTiming, 0);
                        AlarmScheduler.scheduleSingleAlarm(context, timeTomorrowSetSystemTimeInMillis, PrayerUtils.prayerNames[0]);
                    } else {
                        // Month boundary crossed — load next month's data from the raw resource
                        int currentNextMonth = currentMonth + 1;
                        int currentNextYear = currentYear;
                        // Month 12 of year Y rolls over to month 1 of year Y + 1; any other month
                        // just adds one.
                        if (currentMonth == 12) {
                            currentNextMonth = 1;
                            currentNextYear = currentYear + 1;
                        }
                        // Function to get the data from raw file
                        try {
                            // Exceptions from reading or parsing are swallowed, which leaves no
                            // alarm scheduled by this run.
                            scheduleFromData(1, currentNextMonth, currentNextYear, currentTimeMillis);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } else {
            // No data for current month — initialize the model and cache from the raw resource
            try {
                // cacheMonth writes every day into prayerData, so the object is created before
                // caching starts.
                prayerData = new PrayerTiming();
                PreferenceHelper.putIntPref(context, "currentMonth", "month", currentMonth);
                cacheMonth(currentDay, currentMonth, currentYear, currentTimeMillis);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Maps 1 to 12 onto the lowercase month keys of the JSON resource. Any other value yields an
     * empty string, and the lookup on that key throws JSONException inside the callers' try
     * blocks.
     */
    static String monthName(int month) {
        String monthName = "";
        if (month == 1) monthName = "january";
        else if (month == 2) monthName = "february";
        else if (month == 3) monthName = "march";
        else if (month == 4) monthName = "april";
        else if (month == 5) monthName = "may";
        else if (month == 6) monthName = "june";
        else if (month == 7) monthName = "july";
        else if (month == 8) monthName = "august";
        else if (month == 9) monthName = "september";
        else if (month == 10) monthName = "october";
        else if (month == 11) monthName = "november";
        else if (month == 12) monthName = "december";
        return monthName;
    }

    // Schedule the given day's Fajr from the raw JSON resource — used when the next day falls in the next month
    private void scheduleFromData(int day, int month, int year, long currentTimeMillis) throws IOException {
        // The whole resource is read into memory as text in 1024-character chunks before parsing.
        InputStream inputStream = context.getResources().openRawResource(R.raw.sgdata);
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(new InputStreamReader(inputStream));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } finally {
            // The underlying stream is closed in finally, whether or not reading succeeds.
            inputStream.close();
        }

        String jsonString = writer.toString();

        try {
            // Read the saved Juristic method (Shaaf'i / Hanafi) from SharedPreferences
            PrayerUtils.madhab = PreferenceHelper.getStringPref(context, "settings", "MadhabCalc");
            // An empty preference falls back to "Shaafi", and that default is saved so later reads
            // find it.
            if (PrayerUtils.madhab.equals("")) {
                PrayerUtils.madhab = "Shaafi";
                PreferenceHelper.putStringPref(context, "settings", "MadhabCalc", PrayerUtils.madhab);
            }

            JSONObject jDoc = new JSONObject(jsonString);
            JSONObject jMonth = jDoc.getJSONObject(monthName(month));
            JSONObject jDay = jMonth.getJSONObject(Integer.toString(day));

            String jFajr = jDay.getString("subuh");
            String jLuhar = jDay.getString("Luhr");
            if (!PrayerUtils.madhab.equals("Shaafi") && !PrayerUtils.madhab.equals("")) {
                jDay.getString("Hanafi");
            } else {
                jDay.getString("Asr");
            }
            String jAsar = jDay.getString("Asr");
            String jMagrib = jDay.getString("Maghrib");
            // "Isha" is used for Shaafi or an empty madhab; any other madhab reads "IshaH".
            String jIsha = PrayerUtils.madhab.equals("Shaafi") || PrayerUtils.madhab.equals("") ? jDay.getString("Isha") : jDay.getString("IshaH");
            String jSunrise = jDay.getString("sunrise");

            ArrayList<String> prayerTimeList = new ArrayList<>();
            prayerTimeList.add(jFajr);
            prayerTimeList.add(jLuhar);
            prayerTimeList.add(jAsar);
            prayerTimeList.add(jMagrib);
            prayerTimeList.add(jIsha);

            // Only Fajr (index 0) is scheduled. The other keys are still read, so a day missing
            // any of them throws and skips scheduling.
            String[] timeSplitValuesStr = prayerTimeList.get(0).split(":");
            int currentHourTiming = Integer.valueOf(timeSplitValuesStr[0].trim());
            int currentMinuteTiming = Integer.valueOf(timeSplitValuesStr[1].trim());

            // The month is passed 0-based, e.g. January (1) is passed as 0.
            long setSystemTimeInMillis = PrayerUtils.toMillis(day, month - 1, year, currentHourTiming, currentMinuteTiming, 0);

            // Nothing is scheduled if that Fajr is already past, e.g. when the clock is later than
            // the day-1 Fajr time.
            if (currentTimeMillis < setSystemTimeInMillis) {
                PrayerUtils.currentPrayer = PrayerUtils.prayerNames[0] + day;
                AlarmScheduler.scheduleSingleAlarm(context, setSystemTimeInMillis, PrayerUtils.prayerNames[0]);
            }
        } catch (Exception e) {
        }
    }

    // Parse entire month's JSON from raw resource, insert all rows into the timing database, then reschedule
    private void cacheMonth(int tempDay, int month, int year, long currentTimeMillis) throws IOException {
        // Reads the same resource as scheduleFromData, in the same chunked way.
        InputStream inputStream = context.getResources().openRawResource(R.raw.sgdata);
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(new InputStreamReader(inputStream));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } finally {
            inputStream.close();
        }

        String jsonString = writer.toString();
        try {
            JSONObject jDoc = new JSONObject(jsonString);
            JSONObject jMonth = jDoc.getJSONObject(monthName(month));
            // length counts the day keys, and the loop expects them to be numbered 1 to n. A gap
            // makes getJSONObject throw, which stops the inserts.
            int numOfDays = jMonth.length();

            // The table is cleared before refilling, so rows from the previous month are not mixed
            // with the new ones.
            timingDb.deleteAllTimings();
            PreferenceHelper.putIntPref(context, "currentMonth", "month", month);

            for (int f = 1; f <= numOfDays; f++) {
                String day = Integer.toString(f);
                JSONObject jDay = jMonth.getJSONObject(day);
                String fajr = jDay.getString("subuh");
                String luhar = jDay.getString("Luhr");
                String shafi = jDay.getString("Asr");
                // Both Asr variants and both Isha variants are stored whatever the current madhab
                // is.
                String hanafi = jDay.getString("Hanafi");
                String magrib = jDay.getString("Maghrib");
                String isha = jDay.getString("Isha");
                String ishaH = jDay.getString("IshaH");
                String sunrise = jDay.getString("sunrise");
                String monthStr = Integer.toString(month);
                String yearStr = Integer.toString(year);
                // The same object is overwritten on each pass before it is inserted.
                prayerData.setDay(day);
                prayerData.setMonth(monthStr);
                prayerData.setYear(yearStr);
                prayerData.setSubuh(fajr);
                prayerData.setSunrise(sunrise);
                prayerData.setLuhar(luhar);
                prayerData.setAsar(shafi);
                prayerData.setAsarH(hanafi);
                prayerData.setMagrib(magrib);
                prayerData.setIsha(isha);
                prayerData.setIshaH(ishaH);
                prayerData.setArea("Kayalpatnam");
                prayerData.setAddress("Kayalpatnam,Tuticorin,TamilNadu");
                timingDb.insertTiming(prayerData);
            }
            // With the month preference now matching and rows present, this call schedules from
            // today's rows without caching again.
            scheduleAlarms();
        } catch (Exception e) {
        }
    }

    /**
     * Maps the athaanType setting and the waqth name to a raw sound resource name. In every
     * recognised type, "sunrise" gives "wake". "subhu" gives "fajr" for the Haram Shareef and both
     * Hafil types. An unrecognised type gives null.
     */
    private String getAthaanSound(String waqth) {
        String athaanType = PreferenceHelper.getStringPref(context, "settings", "athaanType");
        String waqthAlarmSoundString = null;
        if (athaanType.equals("Thakbeer")) {
            if (!waqth.equals("sunrise"))
                waqthAlarmSoundString = "thakbeer";
            else
                waqthAlarmSoundString = "wake";
        } else if (athaanType.equals("Haram Shareef")) {
            if (waqth.equals("subhu"))
                waqthAlarmSoundString = "fajr";
            else if (!waqth.equals("sunrise"))
                waqthAlarmSoundString = "adhan";
            else
                waqthAlarmSoundString = "wake";
        } else if (athaanType.equals("Alert Sound")) {
            if (!waqth.equals("sunrise"))
                waqthAlarmSoundString = "notification";
            else
                waqthAlarmSoundString = "wake";
        } else if (athaanType.equals("Beep Sound")) {
            if (!waqth.equals("sunrise"))
                waqthAlarmSoundString = "beep";
            else
                waqthAlarmSoundString = "wake";
        } else if (athaanType.equals("Hafil Thowheed")) {
            if (waqth.equals("subhu"))
                waqthAlarmSoundString = "fajr";
            else if (!waqth.equals("sunrise"))
                waqthAlarmSoundString = "thawheed";
            else
                waqthAlarmSoundString = "wake";
        } else if (athaanType.equals("Hafil Hasan")) {
            if (waqth.equals("subhu"))
                waqthAlarmSoundString = "fajr";
            else if (!waqth.equals("sunrise"))
                waqthAlarmSoundString = "hasan";
            else
                waqthAlarmSoundString = "wake";
        } else {
            waqthAlarmSoundString = null;
        }
        return waqthAlarmSoundString;
    }


    // Show a system notification for a prayer — the sound is left out in silent mode or during a call
    public void showNotification(String waqth) {
        // A constant ID means each new prayer notification replaces the previous one.
        int notificationId = 1;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder;
        String CHANNEL_ID = "";
        CharSequence name = context.getString(R.string.app_name);

        // Content intent broadcast when the notification is tapped; carries a "stop" extra
        Intent notifyIntent = new Intent();
        notifyIntent.putExtra("stop", "media");
        // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent is
        // reused and has its extras replaced.
        PendingIntent notifyPendingIntent = PendingIntent.getBroadcast(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        String waqthTitle = waqth.replaceAll("\\bsubhu\\b", "Subuh"); // exact-word match: won't accidentally alter "subhuhsomething"
        if (waqthTitle.equals("sunrise"))
            waqthTitle = "Prayer";

        // The sound name drives both the channel ID and the resource URI below.
        String waqthAlarmSoundString = getAthaanSound(waqth);

        // Channel ID and sound URI are derived from the athaan sound name so each athaan type
        // gets its own notification channel, and one made in silent or call mode gets its own ID
        CHANNEL_ID = "Prayer_Waqth_Alarm__Name_notificationSound" + waqthAlarmSoundString
                + (PrayerUtils.isSilentMode(context) || PrayerUtils.isInCallMode(context) ? "_silent" : "");

        Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + waqthAlarmSoundString);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Android fixes a channel's sound once the channel exists. Creating it again with the
            // same ID keeps the sound from the first creation; the channel made during silent or
            // call mode has its own ID, so it does not take the athaan sound away from later ones.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, name, importance);

            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationChannel.setLightColor(Color.GRAY);
            notificationChannel.enableLights(true);
            notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH); // 4
            // Capitalises only the first letter, e.g. "luhar" gives "Time for Luhar".
            notificationChannel.setDescription("Time for " + waqthTitle.substring(0, 1).toUpperCase() + waqthTitle.substring(1));
            // USAGE_MEDIA makes the channel sound play as media audio.
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build();

            if (!PrayerUtils.isSilentMode(context) && !PrayerUtils.isInCallMode(context)) {
                notificationChannel.setSound(soundUri, audioAttributes);
            }

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        // On Android O and later the channel ID selects the sound and importance; older versions
        // ignore it and use the builder settings.
        notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.appicon)
                .setContentTitle(name)
                .setContentText("Time for " + waqthTitle.substring(0, 1).toUpperCase() + waqthTitle.substring(1))
                .setPriority(Notification.PRIORITY_MAX)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setContentIntent(notifyPendingIntent)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis());

        // Before Android O there are no channels, so the sound is set on the notification itself
        // under the same silent and call check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (!PrayerUtils.isSilentMode(context) && !PrayerUtils.isInCallMode(context)) {
                notificationBuilder.setSound(soundUri);
            }
        }

        if (notificationManager != null) {
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // A short toast is shown on every broadcast, including boot and time-change broadcasts.
        Toast.makeText(context, "Alarm running", Toast.LENGTH_SHORT).show();
        Date date = new Date(System.currentTimeMillis());
        calendar.setTime(date);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Must be stored before scheduleAlarms or showNotification run, because both use the field
        // rather than the parameter.
        this.context = context;

        // reset alarm
        if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction()) ||          //Boot Completed
                "android.intent.action.MY_PACKAGE_REPLACED".equals(intent.getAction()) ||     //App Upgrade
                "android.intent.action.TIME_SET".equals(intent.getAction()) ||                //Time Changed
                "android.intent.action.TIME_TICK".equals(intent.getAction()) ||                //Time Changed
                "android.intent.action.TIMEZONE_CHANGED".equals(intent.getAction()) ||        //Time Zone Changed
                "android.intent.action.DATE_CHANGED".equals(intent.getAction())               //Date Changed
                || PrayerUtils.madhabChangedAction.equals(intent.getAction())
                || PrayerUtils.databaseUpdatedAction.equals(intent.getAction())) {

            // System time, boot and upgrade events and the app's own madhab and database actions
            // only reschedule; they show no notification.
            scheduleAlarms();
        } else {
            try {
                //get the waqth to play the alarm
                String waqth = intent.getStringExtra("waqth");
                String alarmTime = intent.getStringExtra("alarmTime");
                // Rescheduling comes before the notification check, so the next alarm is set even
                // when sound is off for this waqth.
                scheduleAlarms();

                // Each waqth has its own boolean in the "alarmsound" preferences, and it gates the
                // notification.
                if (PreferenceHelper.getBooleanPref(context, "alarmsound", waqth)) {
                    showNotification(waqth);
                }

            } catch (Exception e) {

            }
        }
    }
}
