/*
 * Supplies the shared static helpers and state used by the app's activities and services: clock
 * fields refreshed from the system time, millisecond conversions for prayer times, calendar names,
 * device-state checks (call, ringer, foreground app, running services), and a Gregorian-to-Hijri
 * conversion. refreshCurrentTime fills day, month, year, hour, minute and currentMinuteMillis,
 * which callers read afterwards, so it must run first. getHijriParts does all the date arithmetic,
 * and formatHijriDate turns its numeric result into display text. startInForeground lets a service
 * that was launched with startForegroundService show the notification that Android requires.
 */
package com.pellania.singaporePrayerTimings;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.prayer.timing.PreferenceHelper;

import java.sql.Date;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class PrayerUtils {
    /**
     * Set to true in onResume and onRestart and to false in onPause by activities such as
     * infoScreen, so it reflects whether one of them is in front.
     */
    public static boolean isActivityVisible;
    static boolean isLoaded;
    /**
     * Filled by refreshCurrentTime, where month is 1-based (1 = January), unlike Calendar.MONTH.
     */
    public static int day, month, year, hour, minute;
    public static long currentMinuteMillis;
    public static String currentPrayer, nextPrayer;
    /**
     * One shared filter covering the minute tick, clock, time-zone and date changes, boot and
     * screen-on. It is built once in the static block below.
     */
    static final IntentFilter timeChangeFilter = new IntentFilter();

    static {
        timeChangeFilter.addAction(Intent.ACTION_TIME_TICK);
        timeChangeFilter.addAction(Intent.ACTION_TIME_CHANGED);
        timeChangeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        timeChangeFilter.addAction(Intent.ACTION_DATE_CHANGED);
        timeChangeFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
        timeChangeFilter.addAction(Intent.ACTION_SCREEN_ON);
    }

    // Alarm configuration
    static boolean alarmsEnabled = true;
    /**
     * Negative five minutes, expressed in milliseconds.
     */
    static int earlyOffsetMillis = -300000;
    /**
     * toMillisBeforeWindow subtracts this from a prayer time.
     */
    static int alarmWindowMillis = 1800000;   // 30 minutes

    public static String[] prayerNames = {"subhu", "luhar", "asar", "magrib", "isha"};

    public static String madhab = "";
    /**
     * Custom broadcast actions. updateWidgetService adds both to its filter so that the widget
     * redraws when either is sent.
     */
    public static String madhabChangedAction = "Shaafi Hanafi Changed";
    public static String databaseUpdatedAction = "DataBase Updated reset alarm";

    static String subhuWaqth = "subhu";
    static String luharWaqth = "luhar";
    static String asarWaqth = "asar";
    static String magribWaqth = "magrib";
    static String ishaWaqth = "isha";

    /**
     * Any value other than 0 gives "PM", so the caller must pass 0 for the morning half, as
     * Calendar.AM_PM does.
     */
    static String toAmPm(int value) {
        return value == 0 ? "AM" : "PM";
    }

    public static boolean isInCallMode(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int mode = audioManager.getMode();
        return mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION;
    }

    /**
     * Reads the package of the top activity of the most recent task. It returns "" when the list
     * is empty or the lookup throws, and AlarmScheduler then treats the app as not in front.
     */
    public static String getForegroundPackage(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
            if (!runningTasks.isEmpty()) {
                ComponentName componentName = runningTasks.get(0).topActivity;
                return componentName.getPackageName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Takes a 1-based month and subtracts 1 for GregorianCalendar. It returns a three-letter
     * English weekday, and "" only if no case matches.
     */
    public static String getDayName(int year, int month, int day) {
        String dayName = "";
        GregorianCalendar calendar = new GregorianCalendar(year, month - 1, day);
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                dayName = "Mon";
                break;
            case Calendar.TUESDAY:
                dayName = "Tue";
                break;
            case Calendar.WEDNESDAY:
                dayName = "Wed";
                break;
            case Calendar.THURSDAY:
                dayName = "Thu";
                break;
            case Calendar.FRIDAY:
                dayName = "Fri";
                break;
            case Calendar.SATURDAY:
                dayName = "Sat";
                break;
            case Calendar.SUNDAY:
                dayName = "Sun";
                break;
        }
        return dayName;
    }

    /**
     * Same as toMillis but 30 minutes earlier. For example, hour 13, minute 0 gives the millis of
     * 12:30 that day. month is 0-based here because it goes straight into Calendar.set.
     */
    public static long toMillisBeforeWindow(int day, int month, int year, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, hour, minute, second);
        return calendar.getTimeInMillis() - alarmWindowMillis;
    }

    public static void refreshCurrentTime() {
        Date date = new Date(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        year = calendar.get(Calendar.YEAR);
        // Month is int follows 0..11
        month = calendar.get(Calendar.MONTH) + 1;

        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        // Converts month back to 0-based and sets seconds to 0, so currentMinuteMillis refers to
        // the current minute rather than the current second.
        calendar.set(year, month - 1, day, hour, minute, 0);
        currentMinuteMillis = calendar.getTimeInMillis();
    }

    /**
     * month is passed unchanged to Calendar.set, so it must be 0-based (0 = January), unlike the
     * month field above. The milliseconds field keeps the value it had when getInstance ran.
     */
    public static long toMillis(int day, int month, int year, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, hour, minute, second);
        return calendar.getTimeInMillis();
    }

    // ---------------- Hijri conversion ----------------
    static double positiveMod(double value, double divisor) {
        // Keeps the result in 0..divisor even when value is negative. For example, (-3 % 7 + 7) %
        // 7 = 4, where plain % would give -3.
        return ((value % divisor) + divisor) % divisor;
    }

    /**
     * From API 26 a service started with startForegroundService must show a notification; this
     * puts it in the foreground on its own low-importance channel. Below 26 it does nothing.
     */
    static void startInForeground(Service service, String channelId, int notificationId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists leaves the existing channel unchanged, so
            // repeated service starts can call this safely.
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    service.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            service.startForeground(notificationId, new NotificationCompat.Builder(service, channelId)
                    .setSmallIcon(R.drawable.appicon).build());
        }
    }

    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service. A match is an exact comparison of
        // fully qualified class names.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes a 1-based month and returns its upper-case abbreviation, with "JULY" for 7. Any value
     * outside 1..12 gives "".
     */
    public static String getMonthName(int i) {
        if (i == 1) {
            return "JAN";
        }
        if (i == 2) {
            return "FEB";
        }
        if (i == 3) {
            return "MAR";
        }
        if (i == 4) {
            return "APR";
        }
        if (i == 5) {
            return "MAY";
        }
        if (i == 6) {
            return "JUN";
        }
        if (i == 7) {
            return "JULY";
        }
        if (i == 8) {
            return "AUG";
        }
        if (i == 9) {
            return "SEP";
        }
        if (i == 10) {
            return "OCT";
        }
        if (i == 11) {
            return "NOV";
        }
        if (i == 12) {
            return "DEC";
        }
        return "";
    }

    /**
     * Takes today, or tomorrow when isTomorrow is set, shifted by the stored adjustVal days. It
     * turns that date into a Julian day number, converts it back to Gregorian parts, then applies
     * tabular Hijri arithmetic. The result is eight doubles, laid out as described at the result
     * array below.
     */
    static double[] getHijriParts(Context context, boolean isTomorrow) {
        int adjustVal = PreferenceHelper.getIntPref(context, "currentMonth", "adjustVal");

        Calendar calendar = Calendar.getInstance();
        long timeInMillis = calendar.getTimeInMillis();
        if (isTomorrow) {
            timeInMillis += 86400000L;
        }
        // adjustVal lets the user move the Hijri date by whole days, for example -1 to show it a
        // day earlier.
        long timeOffset = adjustVal * 86400000;
        calendar.setTimeInMillis(timeInMillis + timeOffset);

        double day = calendar.get(Calendar.DAY_OF_MONTH);
        double month = calendar.get(Calendar.MONTH);
        double year = calendar.get(Calendar.YEAR);

        month++;
        // January and February count as months 13 and 14 of the previous year, so leap days fall
        // at the end. For example, Calendar.MONTH 1 becomes month 2 after the increment, then
        // month 14 with year reduced by one.
        if (month < 3) {
            year--;
            month += 12;
        }
        // Gregorian correction. For years 2000 to 2099, A = 20 and B = 2 - 20 + 5 = -13.
        double A = Math.floor(year / 100.0);
        double B = (2.0 - A) + Math.floor(A / 4.0);
        if (year < 1583) {
            B = 0.0;
        }
        // Within the changeover year, B is set month by month and day by day instead of by year.
        if (year == 1582) {
            if (month > 10) {
                B = -10.0;
            }
            if (month == 10) {
                B = day > 4 ? -10.0 : 0.0;
            }
        }
        // Julian day number from the shifted year and month. The floors discard fractional days.
        double julianDayNo = Math.floor(365.25 * (year + 4716.0))
                + Math.floor(30.6001 * (month + 1.0))
                + day + B - 1524.0;

        double C;
        // Above this day number the Gregorian correction C is applied when converting back to
        // Gregorian parts; at or below it, C stays 0.
        if (julianDayNo > 2299160) {
            A = Math.floor((julianDayNo - 1867216.25) / 36524.25);
            C = A + 1.0 - Math.floor(A / 4.0);
        } else {
            C = 0.0;
        }
        double D = julianDayNo + C + 1524.0;
        A = Math.floor((D - 122.1) / 365.25);
        B = D - Math.floor(365.25 * A);
        double E = Math.floor(B / 30.6001);
        day = B - Math.floor(30.6001 * E);
        month = E - 1;
        if (E > 13) {
            A += 1.0;
            month = E - 13;
        }
        year = A - 4716.0;

        // Weekday index from the day number. positiveMod keeps the value non-negative, so F is
        // 1..7.
        double F = positiveMod(julianDayNo + 1.0, 7.0) + 1.0;
        double H = julianDayNo - 1948084.0;
        // Counts whole 30-year cycles of 10631 days, then whole years of 354.3666… days, then
        // 29.5-day months within the remaining days H.
        double I = Math.floor(H / 10631.0);
        H -= 10631.0 * I;
        double J = Math.floor((H - 0.1335) / 354.3666666666667);
        double K = (I * 30.0) + J;
        H -= Math.floor((J * 354.3666666666667) + 0.1335);
        double L = Math.floor((H + 28.5001) / 29.5);
        // Extra days at the end of the year give L = 13, so they are folded into the twelfth
        // month.
        if (L == 13) {
            L = 12;
        }
        // Worked example: H = 11031 gives I = 1 and H = 400, then J = 1, K = 31 and H = 46. That
        // makes L = floor(74.5001 / 29.5) = 2 and hijriDay = 46 - floor(30.0002) = 16, which is
        // day 16 of month index 1 in year 31.
        double hijriDay = H - Math.floor((29.5001 * L) - 29.0);

        // Indexes 0–2 are the Gregorian day, the 0-based month and the year; index 3 is the Julian
        // day number minus one.
        double[] result = new double[8];
        result[0] = day;
        result[1] = month - 1;
        result[2] = year;
        result[3] = julianDayNo - 1.0;
        result[4] = F - 1.0; // day index 0..6
        result[5] = hijriDay; // hijri day number
        result[6] = L - 1.0; // hijri month index 0..11
        result[7] = K;       // hijri year
        return result;
    }

    public static boolean isSilentMode(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        // Treats vibrate as silent as well as the silent ringer mode.
        return ringerMode == AudioManager.RINGER_MODE_SILENT ||
                ringerMode == AudioManager.RINGER_MODE_VIBRATE ||
                ringerMode == 3;
    }

    static String formatHijriDate(Context context, boolean isTomorrow) {
        String[] monthName = {"Muharram", "Safar", "Rabi'ul Awwal", "Rabi'ul Akhir",
                "Jamathul Awwal", "Jamathul Akhir", "Rajab", "Sha'ban",
                "Ramadan", "Shawwal", "Dhul Qa'ada", "Dhul Haj"};
        double[] hijriParts = getHijriParts(context, isTomorrow);
        double hijriDayNumber = hijriParts[5];
        double hijriMonthIndex = hijriParts[6];
        double hijriYear = hijriParts[7];

        // Rounds the day to a whole number and uses the 0-based month index into monthName. The
        // parts are joined with two spaces.
        long roundedDay = Math.round(hijriDayNumber);
        return roundedDay + "  " + monthName[(int) hijriMonthIndex] + "  " + (int) hijriYear;

    }
}
