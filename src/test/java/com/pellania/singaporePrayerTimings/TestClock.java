package com.pellania.singaporePrayerTimings;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Test helper: fixes the local time of day by choosing the default time zone (the clock itself is
 * the real one), and reads the bundled timetable the way the app does.
 */
final class TestClock {
    static final String[] MONTHS = {"january", "february", "march", "april", "may", "june", "july",
            "august", "september", "october", "november", "december"};

    private TestClock() {
    }

    /** Sets the default zone so that the local time is now hour:minute (give or take the seconds). */
    static void pinLocalTime(int hour, int minute) {
        long nowUtcMinutes = (System.currentTimeMillis() / 60000) % (24 * 60);
        long offset = ((hour * 60 + minute - nowUtcMinutes) % (24 * 60) + 24 * 60) % (24 * 60);
        if (offset > 12 * 60) {
            offset -= 24 * 60;
        }
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
                offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    /** The timetable row of the given local day. */
    static JSONObject row(Calendar day) throws Exception {
        String json = new String(Files.readAllBytes(Paths.get("src/main/res/raw/sgdata.json")), StandardCharsets.UTF_8);
        return new JSONObject(json).getJSONObject(MONTHS[day.get(Calendar.MONTH)])
                .getJSONObject(Integer.toString(day.get(Calendar.DAY_OF_MONTH)));
    }

    /** The app's date label for a day, such as "Wed, 16 DEC 2026". */
    static String dateLabel(Calendar day) {
        String[] months = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JULY", "AUG", "SEP", "OCT", "NOV", "DEC"};
        return day.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, java.util.Locale.ENGLISH) + ", "
                + day.get(Calendar.DAY_OF_MONTH) + " " + months[day.get(Calendar.MONTH)] + " " + day.get(Calendar.YEAR);
    }

    /** Millis of a 12-hour "h:mm" time on the given day, afternoon when pm (Luhr keeps 12). */
    static long at(Calendar day, String time, boolean pm) {
        String[] parts = time.split(":");
        int hour = Integer.parseInt(parts[0]);
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, pm && hour != 12 ? hour + 12 : hour);
        c.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
