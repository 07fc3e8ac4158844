/*
 * Shows a swipeable, day-by-day list of prayer times, one page per loaded date, with the Hijri
 * date, a countdown to the next prayer and per-prayer alarm toggles. At start the activity reuses
 * the rows already in TimingDatabase when they were written for the current month. Otherwise it
 * parses the bundled raw JSON for this month into the database. loadTimings then spreads the rows
 * into parallel lists, and setupPager copies them into arrays that the inner TimingsPagerAdapter
 * indexes by page. Building page 0 compares the current time with today's times, sets the
 * next-prayer flags and, while alarms are marked off, schedules one alarm; updateNextPrayer and
 * the highlighting read those flags afterwards, so that step must come first.
 */
package com.pellania.singaporePrayerTimings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import app.prayer.timing.NavigationDrawerHelper;
import app.prayer.timing.PrayerTiming;
import app.prayer.timing.PreferenceHelper;
import app.prayer.timing.TimingDatabase;

import com.google.android.gms.ads.AdView;
import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;
import org.json.JSONException;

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
import java.util.Scanner;
import java.util.TimeZone;

/**
 * Activity holding the loaded month of timings and the state its pages share. Index i in every
 * per-row list and array below refers to the same database row, so all of them must be filled by
 * the same loop and stay the same length.
 */
public class Salah_timings extends AppCompatActivity {

    /**
     * Rows returned by the last queryTimings call; updateDots uses its size to decide which page
     * counts as the last one.
     */
    ArrayList<PrayerTiming> timings = new ArrayList<PrayerTiming>();
    TimingDatabase database;
    /**
     * A single record object that loadRawData refills and passes to insertTiming for each day of
     * the month.
     */
    PrayerTiming timingRecord;
    /**
     * Scratch fields that loadTimings overwrites for each row; after its loop they hold the values
     * of the last row.
     */
    String
            dayName,
            dayNumber,
            monthNumber,
            yearNumber,
            subuhTime,
            sunriseTime,
            luharTime,
            asarTime,
            magribTime,
            ishaTime,
            rawDate,
            displayDate,
            dateKey;
    /**
     * Scratch buffer for the "day/month/year" key. loadTimings empties it after every row, and it
     * must be created in onCreate before any load runs.
     */
    StringBuilder builder;

    /**
     * Day offset passed to the Hijri conversion. It is static, so every instance shares it, and
     * onCreate, onRestart and onResume overwrite it from the "adjustVal" preference before pages
     * are built.
     */
    static int adjustment = -1;
    /**
     * Stored as the area of every row that loadRawData writes, so the rawNotes read back by
     * loadTimings hold this text.
     */
    String notFoundText = "Not Found";
    ImageView homeIcon;
    ImageView infoIcon;
    ImageView settingsIcon;
    String currentDateText;
    String currentDay;
    Context context;
    NavigationDrawerHelper menuHandler;
    MyAlarmReceiver receiver;
    /**
     * Today's date from the device clock, with the month counted 1 to 12. tomorrowDay is the day
     * of month 24 hours from now, so it is 1 when today is the last day of a month.
     */
    int day, month, year, tomorrowDay;
    LinearLayout dotsLayout;
    /**
     * The three indicator views that updateDots rebuilds on every page change.
     */
    TextView[] dots;
    ViewPager pager;
    LayoutInflater inflater;
    /**
     * Drawable names resolved at run time through getIdentifier, so renaming those resources means
     * changing these strings as well.
     */
    String speakerOnDrawable = "@drawable/speaker_on";
    String speakerOffDrawable = "@drawable/speaker_off";
    String sunOnDrawable = "@drawable/sun_on";
    String sunOffDrawable = "@drawable/sun_off";

    /**
     * Written by the page-0 branch of instantiateItem, where each branch sets its own flag and
     * clears the others. updateNextPrayer and the highlighting code for pages 0 and 1 read them.
     */
    boolean subuhIsNext, luharIsNext, asarIsNext, magribIsNext, ishaIsNext , nextIsTomorrowSubuh;


    private AdView adView;
    private String location = " ";
    /**
     * Parallel per-row lists appended to by loadTimings. Nothing here clears them, so each
     * loadTimings call adds its rows after any already held.
     */
    ArrayList<String> dateKeys = new ArrayList<String>();
    ArrayList<String> rawDates = new ArrayList<String>();
    ArrayList<String> subuhList = new ArrayList<String>();
    ArrayList<String> sunriseList = new ArrayList<String>();
    ArrayList<String> luharList = new ArrayList<String>();
    ArrayList<String> asarList = new ArrayList<String>();
    ArrayList<String> magribList = new ArrayList<String>();
    ArrayList<String> ishaList = new ArrayList<String>();
    ArrayList<String> rawNotes = new ArrayList<String>();
    ArrayList<String> dayNames = new ArrayList<String>();
    ArrayList<String> displayDates = new ArrayList<String>();
    String rawNote;
    /**
     * Sunrise and date of the row after the page in front, kept by setPrimaryItem and sent to the
     * Settings screen as intent extras.
     */
    String currentSunrise = "", nextDate = "";
    /**
     * Selects every row of the table; the day argument that loadTimings passes with this query is
     * handled inside queryTimings.
     */
    String timingQuery = "SELECT * FROM timing";
    /**
     * Array copies of the lists, made in setupPager. The adapter reads only these, so changes to
     * the lists show up only after setupPager runs again.
     */
    String[] dates;
    String[] subuhTimes;
    String[] sunriseTimes;
    String[] luharTimes;
    String[] asarTimes;
    String[] magribTimes;
    String[] ishaTimes;
    String[] dateLabels;


    /**
     * Writes defaults on first use. The athaan type falls back to "Thakbeer" when its stored value
     * is empty. When no "subhu" key exists yet, all six sound flags are written, with only magrib
     * and isha switched on. The presence check looks at "subhu" alone, so the other five flags are
     * never filled in on their own.
     */
    private void initPreferences() {
        String val = PreferenceHelper.getStringPref(this, "settings", "athaanType");
        if (val.equals("") == true)
            PreferenceHelper.putStringPref(this, "settings", "athaanType", "Thakbeer");

        boolean isAvailable = PreferenceHelper.hasPref(this, "alarmsound", "subhu");
        if (!isAvailable) {
            PreferenceHelper.putBooleanPref(this, "alarmsound", "subhu", false);
            PreferenceHelper.putBooleanPref(this, "alarmsound", "luhar", false);
            PreferenceHelper.putBooleanPref(this, "alarmsound", "asar", false);
            PreferenceHelper.putBooleanPref(this, "alarmsound", "magrib", true);
            PreferenceHelper.putBooleanPref(this, "alarmsound", "isha", true);
            PreferenceHelper.putBooleanPref(this, "alarmsound", "sunrise", false);
        }
    }

    /**
     * Wires the three toolbar icons. Settings opens with the next row's sunrise and date, info
     * opens the info screen, and home rebuilds the pages through resetAdapter. Each page build
     * calls this again and replaces the listeners.
     */
    private void setButtonListeners(final int flag) {

        this.settingsIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent setting = new Intent(Salah_timings.this, Settings.class);
                // currentSunrise and nextDate are read when the icon is tapped, so they hold
                // whatever the last setPrimaryItem call stored.
                setting.putExtra("sunrisecurrentview", currentSunrise);
                setting.putExtra("dateNextview", nextDate);
                startActivity(setting);


            }
        });

        this.infoIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent info = new Intent(Salah_timings.this, infoScreen.class);
                startActivity(info);
            }
        });

        this.homeIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetAdapter();
            }
        });
    }

    /**
     * Creates a new Typeface from the asset on every call, and page building calls it many times
     * per page.
     */
    private Typeface loadTypeface() {
        return Typeface.createFromAsset(getAssets(), "fonts/OpenSans2.ttf");
    }






    /**
     * Reads the rows already stored for this month, then rebuilds the arrays and the adapter.
     * setupPager must follow loadTimings because it takes its arrays from the lists.
     */
    private void reloadTimings() {
        loadTimings();
        setupPager();
    }

    /**
     * Remainder that is never negative for a positive n. Java's % keeps the sign of d, so -1 % 7
     * is -1, while positiveMod(-1, 7) is (-1 + 7) % 7 = 6.
     */
    static double positiveMod(double d, double n) {
        return (d % n + n) % n;
    }



    /**
     * The only call is to fetch the analytics instance; its return value is not kept.
     */
    private void initAnalytics() {
        FirebaseAnalytics.getInstance(this);
    }




    /**
     * Builds a date picker for the floating button and moves the pager to the chosen day. Every
     * page build calls this again, so the button always opens the picker made by the latest call.
     */
    private void setupDatePicker(View v, final int pageIndex) {

        FloatingActionButton openDatePickerBtn = findViewById(R.id.datePickerFab);

        // The calendar is in UTC because the material picker works with UTC milliseconds. The
        // start, end and forward-only validator keep days before today from being picked.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        long today = calendar.getTimeInMillis();

        CalendarConstraints.Builder constraintsBuilder = new CalendarConstraints.Builder();
        constraintsBuilder.setStart(today);
        constraintsBuilder.setEnd(today);
        constraintsBuilder.setValidator(com.google.android.material.datepicker.DateValidatorPointForward.now());


        final MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
        builder.setTheme(R.style.MaterialCalendarTheme);
        builder.setTitleText("SELECT A DATE");

        // The preselected day is the first, day-of-month field of the key of the page now in
        // front. A key starting with 14 preselects day 14 of the calendar's current month.
        currentDateText = dates[pager.getCurrentItem()];
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt((currentDateText.split("/")[0])));
        builder.setSelection(calendar.getTimeInMillis());


        builder.setCalendarConstraints(constraintsBuilder.build());
        final MaterialDatePicker<Long> picker = builder.build();


        openDatePickerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                picker.show(getSupportFragmentManager(), "MATERIAL_DATE_PICKER");
            }
        });

        // Turns the chosen date into a page number: the chosen day of month minus today's, both
        // read in UTC. Picking the 14th when today is the 10th moves to page 4. This relies on
        // page i being today plus i days within one month; ViewPager clamps indexes outside its
        // page range.
        picker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<Long>() {
            @Override
            public void onPositiveButtonClick(Long selection) {
                Calendar datePickerCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                datePickerCalendar.setTimeInMillis(selection);
                int day1 = datePickerCalendar.get(Calendar.DAY_OF_MONTH);
                datePickerCalendar.setTime(new Date(System.currentTimeMillis()));
                int day2 = datePickerCalendar.get(Calendar.DAY_OF_MONTH);
                int difference = day1 - day2;
                pager.setCurrentItem(difference);

            }


        });


    }


    /*
     *  @return String - lower-case name of the current month, or an empty string
     */
    private String getMonthName() {
        // month is the 1-based int field set in onCreate. The lower-case name must match the month
        // keys in the raw JSON, because loadRawData looks up its section with it.
        String monthName = "";
        if (month == 1)
            monthName = "january";
        else if (month == 2)
            monthName = "february";
        else if (month == 3)
            monthName = "march";
        else if (month == 4)
            monthName = "april";
        else if (month == 5)
            monthName = "may";
        else if (month == 6)
            monthName = "june";
        else if (month == 7)
            monthName = "july";
        else if (month == 8)
            monthName = "august";
        else if (month == 9)
            monthName = "september";
        else if (month == 10)
            monthName = "october";
        else if (month == 11)
            monthName = "november";
        else if (month == 12)
            monthName = "december";

        return monthName;
    }


    /**
     * Replaces every stored row with the current month from the bundled raw JSON, then records the
     * month and loads the rows into the lists. The JSON needs one object per month, keyed by
     * lower-case name, holding one object per day keyed "1" to "n". Each day object carries the
     * prayer-time strings read below.
     */
    private void loadRawData() throws IOException {
        InputStream inputStream = getResources().openRawResource(R.raw.sgdata);
        Writer writer = new StringWriter();

        // Copies the whole resource into a string 1024 chars at a time, using the platform default
        // charset. The finally block closes the stream even when a read fails.
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(inputStream));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } finally {
            inputStream.close();
        }


        String jsonString = writer.toString();
        try {
            // getMonthName reads the int field month, so the section parsed is always today's
            // month.
            JSONObject doc = new JSONObject(jsonString);
            JSONObject section = doc.getJSONObject(getMonthName());
            JSONObject subsection;

            // The day count is the number of keys in the month object, so the keys must run from 1
            // without gaps. A missing day or field makes getJSONObject or getString throw, and the
            // empty catch below ends the load without notice.
            int daysOfMonth = section.length();
            // Every stored row is removed before the new month goes in. The month is recorded so
            // that a later onCreate can see the table holds this month and skip the parse.
            database.deleteAllTimings();
            PreferenceHelper.putIntPref(this, "currentMonth", "month", month);


            for (int i = 1; i <= daysOfMonth; i++) {

                String dayIndex = Integer.toString(i);

                subsection = section.getJSONObject(dayIndex);

                String subuhTime = subsection.getString("subuh");
                String luharTime = subsection.getString("Luhr");
                String asarTime = subsection.getString("Asr");
                String hanfi = subsection.getString("Hanafi");
                String magribTime = subsection.getString("Maghrib");
                String ishaTime = subsection.getString("Isha");
                String ishaHTime = subsection.getString("IshaH");
                String sunriseTime = subsection.getString("sunrise");


                // Month and year come from today's fields, not from the JSON, so every row is
                // stamped with the current month and year.
                String currentMonth = Integer.toString(month);
                String currentYear = Integer.toString(year);
                location = "Kayalpatnam,Tuticorin,TamilNadu";
                timingRecord.setDay(dayIndex);
                timingRecord.setMonth(currentMonth);
                timingRecord.setYear(currentYear);

                timingRecord.setSubuh(subuhTime);
                timingRecord.setSunrise(sunriseTime);
                timingRecord.setLuhar(luharTime);
                timingRecord.setAsar(asarTime);
                timingRecord.setAsarH(hanfi);
                timingRecord.setMagrib(magribTime);
                timingRecord.setIsha(ishaTime);
                timingRecord.setIshaH(ishaHTime);
                timingRecord.setArea(notFoundText);
                timingRecord.setAddress(location);

                database.insertTiming(timingRecord);

            }

            // Defaults are written after the rows, and loadTimings then reads the new rows into
            // the lists. The pager itself is set up by onCreate once this returns.
            initPreferences();
            loadTimings();

        } catch (Exception exp) {
        }

    }


    /*
     * Converts a Gregorian date to a Hijri date.
     *
     *   @param iso use the given date shifted by dayOffset days instead of today
     *   @param d Day.
     *   @param m Month.
     *   @param y Year.
     *   @param dayOffset Day offset or adjustment.
     *   @return {day, month - 1, year, julian day - 1, weekday - 1, hijri day, hijri month - 1, hijri year}
     */
    static double[] gregorianToHijri(boolean iso, double d, double m, double y, int dayOffset) {
        // With iso false, the d, m, y and dayOffset arguments are never used and the calendar
        // keeps the current date. With iso true, the date is set at the current hour and minute
        // and then shifted by whole days, so an offset of 1 turns the last day of a month into the
        // first of the next.
        Calendar c = Calendar.getInstance();

        m -= 1;  // jan = 0, dec = 11
        if (iso) {
            c.set((int) y, (int) m, (int) d, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
            c.setTimeInMillis(c.getTimeInMillis() + 24 * 3600000 * dayOffset);
        }
        // d, m and y are read back from the calendar so that an offset crossing a month or year
        // boundary is carried through. m is 0-based again at this point.
        d = c.get(Calendar.DATE);
        m = c.get(Calendar.MONTH);
        y = c.get(Calendar.YEAR);

        /* Gregorian to Julian day algorithm */
        m += 1;  // jan = 1, dec = 12
        // The Julian day formula counts January and February as months 13 and 14 of the previous
        // year, which puts the leap day at the end of its year. January of year Y becomes m 13 of
        // year Y - 1.
        if (m < 3) {
            --y;
            m = m + 12;
        }

        // a is the Gregorian century correction: for y 1999, gg is 19 and a is 2 - 19 + 4 = -13.
        // The checks below set a to 0 for years before 1583, or to -10, with the change inside
        // 1582 decided by month and day.
        double gg = Math.floor((y) / 100.0);
        double a = 2 - gg + Math.floor(gg / 4.0);

        double b = 0;

        if (y < 1583) {
            a = 0;
        }

        if (y == 1582) {
            if (m > 10) {
                a = -10;
            }
            if (m == 10) {
                a = 0;
                if (d > 4) {
                    a = -10;
                }
            }
        }

        // jd is the Julian day number of the date; b is still 0 here. Traced for y 1999, m 13, d 1
        // and a -13: floor(6715 * 365.25) is 2452653 and floor(14 * 30.6001) is 428, so jd =
        // 2452653 + 428 + 1 - 13 - 1524 = 2451545.
        double jd = b + Math.floor((y + 4716) * 365.25) + Math.floor((m + 1) * 30.6001) + d + a - 1524;

        /* Julian day back to the Gregorian date */

        b = 0;
        // Converts jd back to day, month and year, which fill the first three slots of the result.
        // Above this day number the century correction is worked out again from jd itself.
        if (jd > 2299160.0) {
            a = Math.floor((jd - 1867216.25) / 36524.25);
            b = jd + 1 + a - Math.floor(a / 4);
        } else {
            b = jd;
        }

        double bb = b + 1524;
        double cc = Math.floor((bb - 122.1) / 365.25);
        double dd = Math.floor(365.25 * cc);
        double ee = Math.floor((bb - dd) / 30.6001);
        double dd1 = bb - dd - Math.floor(ee * 30.6001);
        double mm = ee - 1;
        // The reverse formula also counts January and February as months 14 and 15, so an ee above
        // 13 wraps the month to 1 or 2 and moves cc to the following year.
        if (ee > 13) {
            cc += 1;
            mm = ee - 13;
        }

        double yyyy = cc - 4716;

        //day of  week calculation
        double wd = positiveMod(jd + 1, 7) + 1;

        /* Julian day to Hijri day algorithm, in 30-year cycles of 10631 days */
        double z = jd - 1948084;
        // z is jd less a fixed offset. It is split into whole 30-year cycles of 10631 days and a
        // remainder: for jd 2451545, z is 503461, cyc is 47 and the remainder is 3804.
        double cyc = Math.floor(z / 10631.0);
        z = z - 10631.0 * cyc;
        // 354.3666666666667 is 10631 / 30, the mean year length in a cycle. For the remainder
        // 3804, (3804 - 0.1335) / 354.37 is about 10.73, so yearInCycle is 10 and iyy is 47 * 30 +
        // 10 = 1420.
        double yearInCycle = Math.floor((z - 0.1335) / 354.3666666666667);
        double iyy = cyc * 30.0 + yearInCycle;
        // z becomes the day within the Hijri year: 3804 - floor(3543.67 + 0.1335) = 3804 - 3543 =
        // 261.
        z = z - Math.floor(yearInCycle * 354.3666666666667 + 0.1335);
        // Months are taken as about 29.5 days: (261 + 28.5001) / 29.5 is about 9.81, so im is 9,
        // counted from 1. The last days of a year can give 13, which is held at 12 to keep the
        // month in range.
        double im = Math.floor((z + 28.5001) / 29.5);
        if (im == 13) {
            im = 12;
        }
        // The day in the month is z minus the days before month im: floor(29.5001 * 9 - 29) is
        // 236, so id is 261 - 236 = 25.
        double id = z - Math.floor(29.5001 * im - 29);
        // Both months are returned 0-based, so formatHijriDate can index its name array directly.
        // The weekday slot for jd 2451545 is positiveMod(2451546, 7) = 6, and the Julian day slot
        // is jd less one.
        return new double[]{dd1, mm - 1, yyyy, jd - 1, wd - 1, id, im - 1, iyy};
    }


    /**
     * Copies the per-row lists into the arrays the adapter reads, attaches a new adapter, and
     * makes page changes redraw the dots. It must run after loadTimings and before any page is
     * built; each call adds one more page-change listener to the same pager.
     */
    private void setupPager() {
        pager = findViewById(R.id.viewPager);

        dates = dateKeys.toArray(new String[dateKeys.size()]);
        String[] rawDates = this.rawDates.toArray(new String[this.rawDates.size()]);
        subuhTimes = subuhList.toArray(new String[subuhList.size()]);
        sunriseTimes = sunriseList.toArray(new String[sunriseList.size()]);
        luharTimes = luharList.toArray(new String[luharList.size()]);
        asarTimes = asarList.toArray(new String[asarList.size()]);
        magribTimes = magribList.toArray(new String[magribList.size()]);
        ishaTimes = ishaList.toArray(new String[ishaList.size()]);
        String[] rawNotes = this.rawNotes.toArray(new String[this.rawNotes.size()]);
        String[] dayNames = this.dayNames.toArray(new String[this.dayNames.size()]);
        dateLabels = displayDates.toArray(new String[displayDates.size()]);

        // Kept in a field because instantiateItem inflates every page with it.
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        pager.setAdapter(new TimingsPagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                updateDots(position);
            }
        });
    }


    /*
     *   Gets the hijri date for a gregorian date as "day - month name - year".
     *   @param double $d Day.
     *   @param double $m Month.
     *   @param double $y Year.
     *   @param int $offset Day offset or adjust.
     *   @return String
     */
    static String formatHijriDate(double d, double m, double y, int offset) {
        // Indexed by the 0-based Hijri month from gregorianToHijri, so all twelve names must stay
        // in order.
        String[] monthNames = new String[]{"Muharram", "Safar", "Rabi'ul Awwal", "Rabi'ul Akhir", "Jamathul Awwal", "Jamathul Akhir", "Rajab", "Sha'ban", "Ramadan", "Shawwal", "Dhul Qa'ada", "Dhul Haj"};

        // iso is true, so the page's own date, shifted by offset days, is converted rather than
        // today.
        double[] t = gregorianToHijri(true, d, m, y, offset);

        // Math.round makes the day a whole long, but the year stays a double and prints with a
        // decimal part, as in "25 - Ramadan - 1420.0". The caller strips the trailing ".0".
        return Math.round(t[5]) + " - " + monthNames[(int) t[6]] + " - " + t[7];
    }


    /*
     *  Redraws the page indicator dots and highlights the one for the given page.
     *  @param index : the index position needed for the dots
     */
    public void updateDots(int index) {
        // Maps any page onto three dots: page 0 lights the first, the last page (timings.size() -
        // 1) lights the third, and every page in between lights the middle one. With ten rows,
        // page 5 becomes dot 1 and page 9 becomes dot 2. With a single row, page 0 is also the
        // last page and lights the third dot.
        int dotIndex = index;

        dotsLayout = findViewById(R.id.layout_dot);

        int dots_count = 3;
        dots = new TextView[dots_count];
        // The layout is emptied and refilled on every call, so dots from earlier calls never pile
        // up.
        dotsLayout.removeAllViews();

        if (dotIndex >= dots.length - 1 && dotIndex != timings.size() - 1) {
            dotIndex = 1;
        }
        if (dotIndex == dots.length - 1 && dotIndex != timings.size() - 1) {
            return;
        }

        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            // Each dot is a text glyph built from an HTML entity and given the default colour;
            // only the selected one is recoloured below.
            dots[i].setText(Html.fromHtml("&#9673;"));
            dots[i].setTextSize(20);
            dots[i].setTextColor(ContextCompat.getColor(this, R.color.wallet_bright_foreground_holo_dark));

            dotsLayout.addView(dots[i]);
        }

        // For Selecting the Dots
        if (dotIndex == timings.size() - 1) {
            dotIndex = dots.length - 1;
        }

        dots[dotIndex].setTextColor(getResources().getColor(R.color.colorPrimary));
    }


    /**
     * Queries the stored rows. For each row it builds the "day/month/year" key and a label made of
     * the day name, day, month name and year. Each field goes to its own list, so index i means
     * the same row in every list.
     */
    public void loadTimings() {
        timings = database.queryTimings(timingQuery, day);

        for (int i = 0; i < timings.size(); i++) {

            dayNumber = timings.get(i).getDay();
            monthNumber = timings.get(i).getMonth();
            yearNumber = timings.get(i).getYear();
            subuhTime = timings.get(i).getSubuh();
            sunriseTime = timings.get(i).getSunrise();
            luharTime = timings.get(i).getLuhar();
            asarTime = timings.get(i).getAsar();
            magribTime = timings.get(i).getMagrib();
            ishaTime = timings.get(i).getIsha();
            // rawDate is also taken from the day field, so rawDates holds the same value as the
            // first part of each key.
            rawDate = timings.get(i).getDay();
            rawNote = timings.get(i).getArea();

            builder.append(dayNumber);
            builder.append("/");
            builder.append(monthNumber);
            builder.append("/");
            builder.append(yearNumber);

            // This local month hides the int field month, which stays today's month and is not
            // changed here.
            String month = PrayerUtils.getMonthName(Integer.parseInt(this.monthNumber));
            this.dayName = PrayerUtils.getDayName(Integer.parseInt(this.yearNumber), Integer.parseInt(this.monthNumber), Integer.parseInt(this.dayNumber));
            this.displayDate = this.dayName + ", " + this.dayNumber + " " + month + " " + this.yearNumber;
            // The key keeps the stored strings unpadded. Page code later splits it on "/" into
            // day, month and year, so that order must be kept.
            this.dateKey = builder.toString();
            builder.setLength(0);

            rawNotes.add(rawNote);
            rawDates.add(rawDate);
            dateKeys.add(dateKey);
            subuhList.add(subuhTime);
            sunriseList.add(sunriseTime);
            luharList.add(luharTime);
            asarList.add(asarTime);
            magribList.add(magribTime);
            ishaList.add(ishaTime);
            dayNames.add(dayName);
            displayDates.add(displayDate);
        }
    }

    /*
     * resets the pager or the adapter for viewPager
     * */
    public void resetAdapter() {
        // A new adapter makes the pager rebuild every page, which reruns the page-0 next-prayer
        // check and reloads the sound icons. The null check covers calls made before setupPager
        // has run.
        if (pager != null)
            pager.setAdapter(new TimingsPagerAdapter());
    }



    @Override
    public void onBackPressed() {
        // Clears the shared visibility flag and sets the loaded flag in PrayerUtils, then finishes
        // the activity directly.
        PrayerUtils.isActivityVisible = false;
        PrayerUtils.isLoaded = true;
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main_navigation);

        context = this;

        initAnalytics();

        menuHandler = new NavigationDrawerHelper(this, this.context);

        this.settingsIcon = findViewById(R.id.settingsicon);
        this.homeIcon = findViewById(R.id.homeicon);
        this.infoIcon = findViewById(R.id.infoIcon);

        this.adView = findViewById(R.id.adView);

        // Database Creation
        database = new TimingDatabase(this);



        // Register the alarm receiver; onDestroy unregisters it
        receiver = new MyAlarmReceiver();
        registerReceiver(receiver, IntentFilters.packageAndTimeFilter);

        //Determines whether the Table is empty or not
        int status = database.getTimingCount();

        // The record and the builder must exist before loadRawData or loadTimings runs below,
        // because both of them fill these objects.
        this.timingRecord = new PrayerTiming();
        builder = new StringBuilder();

        // Today's fields are set before any load, because loadRawData, loadTimings and page 0 all
        // combine row times with day, month and year.
        Date systemDate = new Date(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(systemDate);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        year = calendar.get(Calendar.YEAR);
        // Calendar months run 0 to 11; adding 1 matches the month names used for the JSON and the
        // months stored in the rows.
        month = calendar.get(Calendar.MONTH) + 1;

        // Adding 86,400,000 ms gives tomorrow's day of month and crosses into the next month when
        // needed, so the 31st gives 1.
        calendar.setTimeInMillis(System.currentTimeMillis() + 86400000L);
        tomorrowDay = calendar.get(Calendar.DAY_OF_MONTH);

        try {
            // Runs once while the install flag is set
            boolean isUpgraded = PreferenceHelper.getBooleanPref(this, "alreadyInstalled", "vesion");
            // The flag is cleared as soon as it is seen, so the sound preferences are reset once
            // each time it is set.
            if (isUpgraded) {
                PreferenceHelper.putBooleanPref(this, "alreadyInstalled", "vesion", false);
                PreferenceHelper.resetAlarmSoundPrefs(this);
            }

            // The stored month decides the path. Rows are reused only when they were written for
            // this month and the table is not empty; otherwise the month is parsed again, which
            // replaces the table. That path marks alarms as off, so building page 0 schedules the
            // next one.
            int previousDatabaseMonth = PreferenceHelper.getIntPref(this, "currentMonth", "month");
            adjustment = PreferenceHelper.getIntPref(this, "currentMonth", "adjustVal");

            if (previousDatabaseMonth == month && status != 0) {
                PrayerUtils.alarmsEnabled = true;
                reloadTimings();
            } else {
                PrayerUtils.alarmsEnabled = false;

                loadRawData();
            }

        } catch (Exception exp) {
        }

        // Runs on both paths once the lists are filled, and also runs when loading threw, using
        // whatever the lists hold by then.
        setupPager();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer helper sees the item first; the base class result is returned either way.
        menuHandler.handleHomeItem(item);
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate. Unregistering a receiver that was
        // never registered throws, so the two calls must stay together.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // PrayerUtils.isActivityVisible tracks whether this screen is in front: pausing and back
        // clear it, while restart and resume set it.
        PrayerUtils.isActivityVisible = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PrayerUtils.isActivityVisible = true;
        // The offset is read again before the pages are rebuilt, so the new Hijri dates use the
        // stored value.
        adjustment = PreferenceHelper.getIntPref(this, "currentMonth", "adjustVal");

        if (pager != null)
            pager.setAdapter(new TimingsPagerAdapter());
    }

    @Override
    protected void onResume() {
        super.onResume();
        PrayerUtils.isActivityVisible = true;
        // Same as onRestart: the stored offset is read again, then a new adapter rebuilds every
        // page, including the page-0 alarm check.
        adjustment = PreferenceHelper.getIntPref(this, "currentMonth", "adjustVal");

        if (pager != null)
            pager.setAdapter(new TimingsPagerAdapter());
    }


    /**
     * Builds one page per loaded row from the arrays. Page views are inflated fresh and removed in
     * destroyItem, and the view itself serves as the key object, as isViewFromObject expects.
     */
    class TimingsPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

        @Override
        public int getCount() {
            // The count comes from subuhTimes, so the arrays must be set before this adapter is
            // attached.
            return subuhTimes.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int pageIndex) {
            // Every page build also reloads the banner, rebuilds the date picker and rewires the
            // toolbar icons, so those listeners follow the latest page built.
            final View v = inflater.inflate(R.layout.page, null);

            // Load the banner ad
            AdManager.loadBanner(adView);

            //Setuping the Date Picker
            setupDatePicker(v, pageIndex);

            //Set the Button listener here
            setButtonListeners(pageIndex);

            // Only page 0 is treated as today: its times are combined with today's day, month and
            // year, so the first row from the query is taken to be today.
            if (pageIndex == 0) {
                // update the dots for the current page
                updateDots(pager.getCurrentItem());
                Calendar now = Calendar.getInstance();
                int h = now.get(Calendar.HOUR_OF_DAY);
                int m = now.get(Calendar.MINUTE);
                // Times are compared at minute resolution with seconds set to zero, and each test
                // is strict. At exactly a prayer's minute that prayer is passed over: at 5:40 with
                // subuh at 5:40, luhar becomes next.
                long timeNow = PrayerUtils.toMillis(day, month - 1, year, h, m, 0);

                // Stored times are 12-hour strings without AM or PM. Subuh is used as written,
                // luhar adds 12 unless its hour is 12, and asar, magrib and isha always add 12. So
                // luhar 1:05 becomes 13:05 while 12:50 stays 12:50.
                String[] subuhT = subuhTimes[pageIndex].split(":");
                int subuhHour = Integer.valueOf(subuhT[0].trim());
                int subuhMin = Integer.valueOf(subuhT[1].trim());
                long subuhMil = PrayerUtils.toMillis(day, month - 1, year, subuhHour, subuhMin, 0);

                // When no alarm is pending, the alarms flag is cleared, so the branch below
                // schedules one for the prayer it picks.
                if (!AlarmScheduler.isAlarmScheduled(context)) {
                    PrayerUtils.alarmsEnabled = false;
                }

                // Each later prayer is tested only after the earlier one has passed, so the first
                // time still ahead wins and only that prayer gets an alarm.
                if (timeNow < subuhMil) {
                    now.setTimeInMillis(subuhMil);
                    subuhIsNext = true;
                    luharIsNext = asarIsNext = magribIsNext = ishaIsNext = nextIsTomorrowSubuh = false;
                    if (!PrayerUtils.alarmsEnabled) {
                        AlarmScheduler.scheduleSingleAlarm(Salah_timings.this, subuhMil, "subhu");
                    }
                } else {
                    String[] luharT = luharTimes[pageIndex].split(":");
                    int luharHour = Integer.valueOf(luharT[0].trim());
                    int luharMin = Integer.valueOf(luharT[1].trim());
                    long luharMil = PrayerUtils.toMillis(day, month - 1, year, luharHour == 12 ? luharHour : luharHour + 12, luharMin, 0);
                    if (timeNow < luharMil) {
                        luharIsNext = true;
                        subuhIsNext = asarIsNext = magribIsNext = ishaIsNext = nextIsTomorrowSubuh = false;
                        if (!PrayerUtils.alarmsEnabled) {
                            AlarmScheduler.scheduleSingleAlarm(Salah_timings.this, luharMil, "luhar");
                        }
                    } else {
                        String[] asarT = asarTimes[pageIndex].split(":");
                        int asarHour = Integer.valueOf(asarT[0].trim());
                        int asarMin = Integer.valueOf(asarT[1].trim());
                        long asarMil = PrayerUtils.toMillis(day, month - 1, year, asarHour + 12, asarMin, 0);
                        if (timeNow < asarMil) {
                            asarIsNext = true;
                            subuhIsNext = luharIsNext = magribIsNext = ishaIsNext = nextIsTomorrowSubuh = false;
                            if (!PrayerUtils.alarmsEnabled) {
                                AlarmScheduler.scheduleSingleAlarm(Salah_timings.this, asarMil, "asar");
                            }
                        } else {
                            String[] magribT = magribTimes[pageIndex].split(":");
                            int magribHour = Integer.valueOf(magribT[0].trim());
                            int magribMin = Integer.valueOf(magribT[1].trim());
                            long magribMil = PrayerUtils.toMillis(day, month - 1, year, magribHour + 12, magribMin, 0);
                            if (timeNow < magribMil) {
                                magribIsNext = true;
                                subuhIsNext = luharIsNext = asarIsNext = ishaIsNext = nextIsTomorrowSubuh = false;
                                if (!PrayerUtils.alarmsEnabled) {
                                    AlarmScheduler.scheduleSingleAlarm(Salah_timings.this, magribMil, "magrib");
                                }
                            } else {
                                String[] ishaT = ishaTimes[pageIndex].split(":");
                                int ishaHour = Integer.valueOf(ishaT[0].trim());
                                int ishaMin = Integer.valueOf(ishaT[1].trim());
                                long ishaMil = PrayerUtils.toMillis(day, month - 1, year, ishaHour + 12, ishaMin, 0);
                                if (timeNow < ishaMil) {
                                    ishaIsNext = true;
                                    subuhIsNext = luharIsNext = asarIsNext = magribIsNext = nextIsTomorrowSubuh = false;
                                    if (!PrayerUtils.alarmsEnabled) {
                                        AlarmScheduler.scheduleSingleAlarm(Salah_timings.this, ishaMil, "isha");
                                    }
                                } else {
                                    /*
                                     * No prayer left today: select the next date's subuh alarm.
                                     * If the dates run out, use the first day of the next month.
                                     */
                                    try {
                                        // pageIndex + 1 is tomorrow's row. When page 0 is the last
                                        // row, the index is out of range and the catch below takes
                                        // over. The alarm time pairs that subuh with tomorrowDay
                                        // but with this month and year.
                                        String[] nextSubuhT = subuhTimes[pageIndex + 1].split(":");
                                        int nextSubuhHour = Integer.valueOf(nextSubuhT[0].trim());
                                        int nextSubuhMin = Integer.valueOf(nextSubuhT[1].trim());
                                        long nextSubuhMil = PrayerUtils.toMillis(tomorrowDay, month - 1, year, nextSubuhHour, nextSubuhMin, 0);
                                        nextIsTomorrowSubuh = true;
                                        subuhIsNext = luharIsNext = asarIsNext = magribIsNext = ishaIsNext = false;
                                        if (!PrayerUtils.alarmsEnabled) {
                                            AlarmScheduler.scheduleSingleAlarm(Salah_timings.this, nextSubuhMil, "subhu");
                                        }
                                    } catch (ArrayIndexOutOfBoundsException exp) {
                                        // tomorrowDay is set to 1, and nextMonth wraps 12 to 1;
                                        // the year moves on only in that December case.
                                        tomorrowDay = 1;
                                        int nextMonth = month == 12 ? 1 : month + 1;
                                        nextIsTomorrowSubuh = true;
                                        // the next month's times are not loaded, so its first subuh is
                                        // read from the raw JSON; after December it is in the next year
                                        try (Scanner raw = new Scanner(getResources().openRawResource(R.raw.sgdata)).useDelimiter("\\A")) {
                                            // A Scanner with the \A delimiter returns the whole
                                            // resource as one token, and try-with-resources closes
                                            // it. The next month's object is looked up by the key
                                            // MyAlarmReceiver.monthName gives, and its day "1"
                                            // subuh is read. A JSON error skips scheduling.
                                            String[] nextSubuhT = new JSONObject(raw.next()).getJSONObject(MyAlarmReceiver.monthName(nextMonth))
                                                    .getJSONObject("1").getString("subuh").split(":");
                                            long nextSubuhMil = PrayerUtils.toMillis(tomorrowDay, nextMonth - 1, month == 12 ? year + 1 : year,
                                                    Integer.valueOf(nextSubuhT[0].trim()), Integer.valueOf(nextSubuhT[1].trim()), 0);
                                            if (!PrayerUtils.alarmsEnabled) {
                                                AlarmScheduler.scheduleSingleAlarm(Salah_timings.this, nextSubuhMil, "subhu");
                                            }
                                        } catch (JSONException e) {
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Every page parses its own date key, so the Hijri date follows the page and not
            // today.
            currentDateText = dates[pageIndex];
            String[] dateSplit = currentDateText.split("/");
            double d = Double.parseDouble(dateSplit[0]);
            double m = Double.parseDouble(dateSplit[1]);
            double y = Double.parseDouble(dateSplit[2]);

            // On today's page the Hijri day moves one ahead when isha is next, which is after
            // magrib. It also moves ahead when tomorrow's subuh is next and the hour is past 12.
            int hijriAdjust = adjustment;
            if (pageIndex == 0) {
                if (ishaIsNext) {
                    hijriAdjust = adjustment + 1;
                } else if (nextIsTomorrowSubuh) {
                    Calendar now = Calendar.getInstance();
                    int h = now.get(Calendar.HOUR_OF_DAY);
                    if (h > 12) {
                        hijriAdjust = adjustment + 1;
                    }
                }
            }

            //retrieving the hijri date here.
            String hijri = formatHijriDate(d, m, y, hijriAdjust);
            // Removes the ".0" that the double year leaves at the end, so "1420.0" is shown as
            // "1420".
            hijri = hijri.replaceAll("\\.0+$", "");

            TextView dateTv = v.findViewById(R.id.id_hijri);
            dateTv.setText(hijri);
            dateTv.setTypeface(loadTypeface());

            TextView gregTv = v.findViewById(R.id.id_date1);
            gregTv.setText(dateLabels[pageIndex]);
            gregTv.setTypeface(loadTypeface());

            // The middle dash-separated field is the month name. None of the names in
            // formatHijriDate contains a dash, so the split yields three parts.
            String hijri_day = hijri.split("-")[1].trim();
            if (hijri_day.equals("Not Required this  loop for Singapore based")) {

                String[] subuhT = subuhTimes[pageIndex].split(":");

                Calendar calendar = Calendar.getInstance();
                calendar.set(Integer.valueOf(dateSplit[2]), Integer.valueOf(dateSplit[1]), Integer.valueOf(dateSplit[0]), Integer.valueOf(subuhT[0]), Integer.valueOf(subuhT[1]), 0);
                calendar.setTimeInMillis(calendar.getTimeInMillis() + PrayerUtils.earlyOffsetMillis);

                String subTime = (calendar.get(Calendar.HOUR) + ":" + calendar.get(Calendar.MINUTE));
                TextView subuhTv = v.findViewById(R.id.id_subuh);
                subuhTv.setText(subTime);
                subuhTv.setTypeface(loadTypeface());

                if (subuhIsNext && pageIndex == 0 || (nextIsTomorrowSubuh && pageIndex == 1)) {
                    ((TextView) v.findViewById(R.id.id_subuh)).setTextColor(Color.parseColor("#3cc070"));
                    ((TextView) v.findViewById(R.id.id_subuh)).setTypeface(loadTypeface());
                    ((TextView) v.findViewById(R.id.id_subuh_middle)).setTextColor(Color.parseColor("#3cc070"));
                    ((TextView) v.findViewById(R.id.id_subuh_middle)).setTypeface(loadTypeface());
                    ((TextView) v.findViewById(R.id.id_subuh_text)).setTextColor(Color.parseColor("#3cc070"));
                    ((TextView) v.findViewById(R.id.id_subuh_text)).setTypeface(loadTypeface());
                }
            } else {

                ((TextView) v.findViewById(R.id.id_subuh)).setText(subuhTimes[pageIndex] + " AM");
                ((TextView) v.findViewById(R.id.id_subuh)).setTypeface(loadTypeface());

                // Subuh is highlighted on page 0 when it is today's next prayer. It is highlighted
                // on page 1 when tomorrow's subuh is next, since that time belongs to the next
                // row.
                if (subuhIsNext && pageIndex == 0) {
                    ((TextView) v.findViewById(R.id.id_subuh)).setTextColor(Color.parseColor("#3cc070"));
                    ((TextView) v.findViewById(R.id.id_subuh_middle)).setTextColor(Color.parseColor("#3cc070"));
                    ((TextView) v.findViewById(R.id.id_subuh_text)).setTextColor(Color.parseColor("#3cc070"));
                    ((TextView) v.findViewById(R.id.id_subuh_text)).setTypeface(loadTypeface());
                } else if (nextIsTomorrowSubuh && pageIndex == 1) {
                    ((TextView) v.findViewById(R.id.id_subuh)).setTextColor(Color.parseColor("#3cc070"));
                    ((TextView) v.findViewById(R.id.id_subuh)).setTypeface(loadTypeface());
                    ((TextView) v.findViewById(R.id.id_subuh_middle)).setTextColor(Color.parseColor("#3cc070"));
                    ((TextView) v.findViewById(R.id.id_subuh_middle)).setTypeface(loadTypeface());
                    ((TextView) v.findViewById(R.id.id_subuh_text)).setTextColor(Color.parseColor("#3cc070"));
                    ((TextView) v.findViewById(R.id.id_subuh_text)).setTypeface(loadTypeface());

                }
            }

            ((TextView) v.findViewById(R.id.id_subuh_text)).setTypeface(loadTypeface());


            ((TextView) v.findViewById(R.id.id_sunrise)).setText(sunriseTimes[pageIndex] + " AM");
            ((TextView) v.findViewById(R.id.id_sunrise)).setTypeface(loadTypeface());

            ((TextView) v.findViewById(R.id.id_luhar)).setText(luharTimes[pageIndex] + " PM");
            ((TextView) v.findViewById(R.id.id_luhar)).setTypeface(loadTypeface());
            ((TextView) v.findViewById(R.id.id_luhar_text)).setTypeface(loadTypeface());

            // Luhar, asar, magrib and isha are highlighted only on page 0, and their text is
            // marked PM whatever the stored hour.
            if (luharIsNext && pageIndex == 0) {
                ((TextView) v.findViewById(R.id.id_luhar)).setTextColor(Color.parseColor("#3cc070"));
                ((TextView) v.findViewById(R.id.id_luhar_middle)).setTextColor(Color.parseColor("#3cc070"));
                ((TextView) v.findViewById(R.id.id_luhar_text)).setTextColor(Color.parseColor("#3cc070"));
            }

            ((TextView) v.findViewById(R.id.id_asar)).setText(asarTimes[pageIndex] + " PM");
            ((TextView) v.findViewById(R.id.id_asar)).setTypeface(loadTypeface());
            ((TextView) v.findViewById(R.id.id_asar_text)).setTypeface(loadTypeface());

            if (asarIsNext && pageIndex == 0) {
                ((TextView) v.findViewById(R.id.id_asar)).setTextColor(Color.parseColor("#3cc070"));
                ((TextView) v.findViewById(R.id.id_asar_middle)).setTextColor(Color.parseColor("#3cc070"));
                ((TextView) v.findViewById(R.id.id_asar_text)).setTextColor(Color.parseColor("#3cc070"));
            }

            ((TextView) v.findViewById(R.id.id_magrib)).setText(magribTimes[pageIndex] + " PM");
            ((TextView) v.findViewById(R.id.id_magrib)).setTypeface(loadTypeface());
            ((TextView) v.findViewById(R.id.id_magrib_text)).setTypeface(loadTypeface());

            if (magribIsNext && pageIndex == 0) {
                ((TextView) v.findViewById(R.id.id_magrib)).setTextColor(Color.parseColor("#3cc070"));
                ((TextView) v.findViewById(R.id.id_magrib_middle)).setTextColor(Color.parseColor("#3cc070"));
                ((TextView) v.findViewById(R.id.id_magrib_text)).setTextColor(Color.parseColor("#3cc070"));
            }

            ((TextView) v.findViewById(R.id.id_isha)).setText(ishaTimes[pageIndex] + " PM");
            ((TextView) v.findViewById(R.id.id_isha)).setTypeface(loadTypeface());
            ((TextView) v.findViewById(R.id.id_isha_text)).setTypeface(loadTypeface());

            if (ishaIsNext && pageIndex == 0) {
                ((TextView) v.findViewById(R.id.id_isha)).setTextColor(Color.parseColor("#3cc070"));
                ((TextView) v.findViewById(R.id.id_isha_middle)).setTextColor(Color.parseColor("#3cc070"));
                ((TextView) v.findViewById(R.id.id_isha_text)).setTextColor(Color.parseColor("#3cc070"));
            }

            ((TextView) v.findViewById(R.id.id_sunrise_txt)).setTypeface(loadTypeface());

            // Time for next waqth
            updateNextPrayer(pageIndex, v);

            // update the alarm icons from the preferences
            updateSoundIcons((int) d, v);
            // toggle the alarm sounds when an icon is clicked
            setupSoundToggles(pageIndex, v);

            // Hide the countdown on pages after today
            if (pageIndex > 0) {
                ((TextView) v.findViewById(R.id.nxtwaqthHours)).setVisibility(View.GONE);
            }
            ((TextView) v.findViewById(R.id.nxtwaqthHours)).setTypeface(loadTypeface());
            // Added at position 0 of the container; the returned view is the key that
            // isViewFromObject compares.
            container.addView(v, 0);
            return v;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View) view);
        }


        /*
         * Written for setting the Next Time for Next Prayer
         */
        private void updateNextPrayer(int pageIndex, View v) {
            // Writes the countdown from now to the prayer the flags mark and records it in
            // PrayerUtils.nextPrayer. The flags come from building page 0, while the time strings
            // come from pageIndex; pages after today hide this text once it is set.
            Calendar now = Calendar.getInstance();
            int h = now.get(Calendar.HOUR_OF_DAY);
            int m = now.get(Calendar.MINUTE);
            long timeNow = PrayerUtils.toMillis(day, month - 1, year, h, m, 0);

            if (subuhIsNext) {
                PrayerUtils.nextPrayer = PrayerUtils.subhuWaqth;
                String[] timeTokens = subuhTimes[pageIndex].split(":");
                long timeSub = PrayerUtils.toMillis(day, month - 1, year, Integer.parseInt(timeTokens[0]), Integer.parseInt(timeTokens[1]), 0);
                long diff = timeSub - timeNow;
                now.setTimeInMillis(diff);
                // Whole hours and leftover minutes come from long division of the gap in
                // milliseconds. A gap of 9,300,000 ms gives 9,300,000 / 3,600,000 = 2 hours, and
                // 155 % 60 = 35 minutes, shown as "2 hours 35 minutes to Subhu".
                int hours = (int) ((diff / (1000 * 60 * 60)));
                int minutes = (int) ((diff / (1000 * 60) % 60));
                String label = " minutes";
                // Singular words are used for exactly one minute or exactly one hour, and zero
                // hours leaves the hours part out.
                if (minutes == 1) {
                    label = " minute";
                }
                if (hours != 0) {
                    if (hours == 1) {
                        ((TextView) v.findViewById(R.id.nxtwaqthHours)).setText("" + hours + " hour " + (Math.abs(minutes)) + label + " to Subhu");
                    } else {
                        ((TextView) v.findViewById(R.id.nxtwaqthHours)).setText("" + hours + " hours " + (Math.abs(minutes)) + label + " to Subhu");
                    }
                } else {
                    if (minutes == 0) {
                        ((TextView) v.findViewById(R.id.nxtwaqthHours)).setText(("Time for Subhu"));
                    } else {
                        ((TextView) v.findViewById(R.id.nxtwaqthHours)).setText("" + (Math.abs(minutes)) + label + " to Subhu");
                    }
                }
            } else if (luharIsNext) {
                PrayerUtils.nextPrayer = PrayerUtils.luharWaqth;
                String[] timeTokens = luharTimes[pageIndex].split(":");
                long timeLuhar;
                // Same noon rule as the page-0 check: hour 12 is kept and other hours get 12
                // added, so the countdown and the alarm aim at the same instant.
                if (Integer.parseInt(timeTokens[0]) == 12) {
                    timeLuhar = PrayerUtils.toMillis(day, month - 1, year, Integer.parseInt(timeTokens[0]), Integer.parseInt(timeTokens[1]), 0);
                } else {
                    timeLuhar = PrayerUtils.toMillis(day, month - 1, year, Integer.parseInt(timeTokens[0]) + 12, Integer.parseInt(timeTokens[1]), 0);
                }
                long diff = timeLuhar - timeNow;
                now.setTimeInMillis(diff);
                // The division is done in long before widening, so diffHours already holds whole
                // hours.
                double diffHours = (diff / (1000 * 60 * 60));
                int minutes = (int) ((diff / (1000 * 60) % 60));
                String label = " minutes";
                if (minutes == 1) {
                    label = " minute";
                }
                int hours = (int) diffHours;
                if (hours != 0) {
                    if (hours == 1) {
                        ((TextView) v.findViewById(R.id.nxtwaqthHours)).setText("" + hours + " hour " + (Math.abs(minutes)) + label + " to Zuhr");
                    } else {
                        ((TextView) v.findViewById(R.id.nxtwaqthHours)).setText("" + hours + " hours " + (Math.abs(minutes)) + label + " to Zuhr");
                    }
                } else {
                    if (minutes == 0) {
                        ((TextView) v.findViewById(R.id.nxtwaqthHours)).setText("Time for Zuhr");
                    } else {
                        ((TextView) v.findViewById(R.id.nxtwaqthHours)).setText("" + Math.abs(minutes) + label + " to Zuhr");
                    }
                }
            } else if (asarIsNext) {
                PrayerUtils.nextPrayer = PrayerUtils.asarWaqth;
                String[] timeTokens = asarTimes[pageIndex].split(":");
                // Adds 12 to the hour, as the page-0 check does for asar, magrib and isha.
                long timeAsar = PrayerUtils.toMillis(day, month - 1, year, Integer.parseInt(timeTokens[0]) + 12, Integer.parseInt(timeTokens[1]), 0);
                long diff = timeAsar - timeNow;
                now.setTimeInMillis(diff);
                double diffHours = (diff / (1000 * 60 * 60));
                int minutes = (int) ((diff / (1000 * 60) % 60));
                String label = " minutes";
                if (minutes == 1) {
                    label = " minute";
                }
                int hours = (int) diffHours;
                if (hours != 0) {
                    if (hours == 1) {
                        ((TextView) v.findViewById(R.id.nxtwaqthHours)).setText("" + hours + " hour " + (Math.abs(minutes)) + label + " to Asar");
                    } else {
                        ((TextView) v.findViewById(R.id.nxtwaqthHours)).setText("" + hours + " hours " + (Math.abs(minutes)) + label + " to Asar");
                    }
                } else {
                    if (minutes == 0) {
                        ((TextView) v.findViewById(R.id.nxtwaqthHours)).setText(("Time for Asar"));
                    } else {
                        ((TextView) v.findViewById(R.id.nxtwaqthHours)).setText("" + Math.abs(minutes) + label + " to Asar");
                    }
                }


            } else if (magribIsNext) {
                PrayerUtils.nextPrayer = PrayerUtils.magribWaqth;
                String[] timeTokens = magribTimes[pageIndex].split(":");
                long timeMagr = PrayerUtils.toMillis(day, month - 1, year, Integer.parseInt(timeTokens[0]) + 12, Integer.parseInt(timeTokens[1]), 0);
                long diff = timeMagr - timeNow;
                now.setTimeInMillis(diff);
                double diffHours = (diff / (1000 * 60 * 60));
                int minutes = (int) ((diff / (1000 * 60) % 60));
                String label = " minutes";
                if (minutes == 1) {
                    label = " minute";
                }
                int hours = (int) diffHours;
                if (hours != 0) {
                    if (hours == 1) {
                        ((TextView) v.findViewById(R.id.nxtwaqthHours)).setText("" + hours + " hour " + (Math.abs(minutes)) + label + " to Magrib");
                    } else {
                        ((TextView) v.findViewById(R.id.nxtwaqthHours)).setText("" + hours + " hours " + (Math.abs(minutes)) + label + " to Magrib");
                    }
                } else {
                    if (minutes == 0) {
                        ((TextView) v.findViewById(R.id.nxtwaqthHours)).setText(("Time for Magrib"));
                    } else {
                        ((TextView) v.findViewById(R.id.nxtwaqthHours)).setText("" + Math.abs(minutes) + label + " to Magrib");
                    }
                }
            } else if (ishaIsNext) {
                PrayerUtils.nextPrayer = PrayerUtils.ishaWaqth;
                String[] timeTokens = ishaTimes[pageIndex].split(":");
                long timeEsha = PrayerUtils.toMillis(day, month - 1, year, Integer.parseInt(timeTokens[0]) + 12, Integer.parseInt(timeTokens[1]), 0);
                long diff = timeEsha - timeNow;
                now.setTimeInMillis(diff);
                double diffHours = (diff / (1000 * 60 * 60));
                int minutes = (int) ((diff / (1000 * 60) % 60));
                String label = " minutes";
                if (minutes == 1) {
                    label = " minute";
                }
                int hours = (int) diffHours;
                if (hours != 0) {
                    if (hours == 1) {
                        ((TextView) v.findViewById(R.id.nxtwaqthHours)).setText("" + hours + " hour " + (Math.abs(minutes)) + label + " to Isha");
                    } else {
                        ((TextView) v.findViewById(R.id.nxtwaqthHours)).setText("" + hours + " hours " + (Math.abs(minutes)) + label + " to Isha");
                    }
                } else {
                    if (minutes == 0) {
                        ((TextView) v.findViewById(R.id.nxtwaqthHours)).setText(("Time for Isha"));
                    } else {
                        ((TextView) v.findViewById(R.id.nxtwaqthHours)).setText("" + Math.abs(minutes) + label + " to Isha");
                    }
                }
            } else if (nextIsTomorrowSubuh) {
                PrayerUtils.nextPrayer = PrayerUtils.subhuWaqth;
                try {
                    // pageIndex + 1 supplies the next page's date and subuh, so the target lies on
                    // the next calendar day: 23:00 to 5:30 is 23,400,000 ms, shown as 6 hours 30
                    // minutes.
                    String[] timeTokens = subuhTimes[pageIndex + 1].split(":");
                    // Uses the next row's own date key, so the target is dated by that row rather
                    // than by today's month and year.
                    String[] dateTokens = dates[pageIndex + 1].split("/");
                    long timeSub = PrayerUtils.toMillis(Integer.parseInt(dateTokens[0]), Integer.parseInt(dateTokens[1]) - 1, Integer.parseInt(dateTokens[2]), Integer.parseInt(timeTokens[0]), Integer.parseInt(timeTokens[1]), 0);
                    long diff = timeSub - timeNow;
                    now.setTimeInMillis(diff);
                    double diffHours = (diff / (1000 * 60 * 60));
                    int minutes = (int) ((diff / (1000 * 60) % 60));
                    String label = " minutes";
                    if (minutes == 1) {
                        label = " minute";
                    }
                    int hours = (int) diffHours;
                    if (hours != 0) {
                        if (hours == 1) {
                            ((TextView) v.findViewById(R.id.nxtwaqthHours)).setText("" + hours + " hour " + (Math.abs(minutes)) + label + " to Subhu");
                        } else {
                            ((TextView) v.findViewById(R.id.nxtwaqthHours)).setText("" + hours + " hours " + (Math.abs(minutes)) + label + " to Subhu");
                        }
                    } else {
                        ((TextView) v.findViewById(R.id.nxtwaqthHours)).setText("" + (Math.abs(minutes)) + label + " to Subhu");
                    }
                } catch (ArrayIndexOutOfBoundsException exp) {
                    /*
                     * Happens on the last loaded date, so the first day of the next month is used.
                     */
                    String[] timeTokens = subuhTimes[pageIndex].split(":");
                    // On the last row, the target is the first day of the following month, with
                    // December rolling into January of the next year. The hour and minute come
                    // from the current row's subuh.
                    String[] dateTokens = dates[pageIndex].split("/");
                    int nextMonth = Integer.parseInt(dateTokens[1]) == 12 ? 1 : Integer.parseInt(dateTokens[1]) + 1;
                    int nextYear = Integer.parseInt(dateTokens[1]) == 12 ? Integer.parseInt(dateTokens[2]) + 1 : Integer.parseInt(dateTokens[2]);
                    long timeSub = PrayerUtils.toMillis(1, nextMonth - 1, nextYear, Integer.parseInt(timeTokens[0]), Integer.parseInt(timeTokens[1]), 0);
                    long diff = timeSub - timeNow;
                    now.setTimeInMillis(diff);
                    double diffHours = (diff / (1000 * 60 * 60));
                    int minutes = (int) ((diff / (1000 * 60) % 60));
                    String label = " minutes";
                    if (minutes == 1) {
                        label = " minute";
                    }
                    int hours = (int) diffHours;
                    if (hours != 0) {
                        ((TextView) v.findViewById(R.id.nxtwaqthHours)).setText("" + hours + " hours " + (Math.abs(minutes)) + label + " to Subhu");
                    } else {
                        ((TextView) v.findViewById(R.id.nxtwaqthHours)).setText("" + (Math.abs(minutes)) + label + " to Subhu");
                    }
                }
            }
        }


        /**
         * Sets the six icons from the stored sound flags: the speaker pair serves the five prayers
         * and the sun pair serves sunrise. getIdentifier looks the names up at run time and
         * returns 0 when a name is missing.
         */
        private void updateSoundIcons(int dayOfMonth, View v) {
            boolean isSubuh = PreferenceHelper.getBooleanPref(Salah_timings.this, "alarmsound", "subhu");
            boolean isLuhar = PreferenceHelper.getBooleanPref(Salah_timings.this, "alarmsound", "luhar");
            boolean isAsar = PreferenceHelper.getBooleanPref(Salah_timings.this, "alarmsound", "asar");
            boolean isMaghrib = PreferenceHelper.getBooleanPref(Salah_timings.this, "alarmsound", "magrib");
            boolean isIsha = PreferenceHelper.getBooleanPref(Salah_timings.this, "alarmsound", "isha");
            boolean isSunrise = PreferenceHelper.getBooleanPref(Salah_timings.this, "alarmsound", "sunrise");

            int imageResourceSubuh;
            if (isSubuh)
                imageResourceSubuh = getResources().getIdentifier(speakerOnDrawable, null, getPackageName());
            else
                imageResourceSubuh = getResources().getIdentifier(speakerOffDrawable, null, getPackageName());
            ImageView subuhImage = v.findViewById(R.id.imageView1);
            subuhImage.setImageDrawable(getResources().getDrawable(imageResourceSubuh));


            // 2nd
            int imageResourceLuhr;
            if (isLuhar)
                imageResourceLuhr = getResources().getIdentifier(speakerOnDrawable, null, getPackageName());
            else
                imageResourceLuhr = getResources().getIdentifier(speakerOffDrawable, null, getPackageName());
            ImageView luhrImage = v.findViewById(R.id.imageView2);
            luhrImage.setImageDrawable(getResources().getDrawable(imageResourceLuhr));


            // 3rd
            int imageResourceAsar;
            if (isAsar)
                imageResourceAsar = getResources().getIdentifier(speakerOnDrawable, null, getPackageName());
            else
                imageResourceAsar = getResources().getIdentifier(speakerOffDrawable, null, getPackageName());
            ImageView asarImage = v.findViewById(R.id.imageView3);
            asarImage.setImageDrawable(getResources().getDrawable(imageResourceAsar));


            // 4th
            int imageResourceMaghrib;
            if (isMaghrib)
                imageResourceMaghrib = getResources().getIdentifier(speakerOnDrawable, null, getPackageName());
            else
                imageResourceMaghrib = getResources().getIdentifier(speakerOffDrawable, null, getPackageName());
            ImageView magribImage = v.findViewById(R.id.imageView4);
            magribImage.setImageDrawable(getResources().getDrawable(imageResourceMaghrib));


            // 5th
            int imageResourceIsha;
            if (isIsha)
                imageResourceIsha = getResources().getIdentifier(speakerOnDrawable, null, getPackageName());
            else
                imageResourceIsha = getResources().getIdentifier(speakerOffDrawable, null, getPackageName());
            ImageView ishaImage = v.findViewById(R.id.imageView5);
            ishaImage.setImageDrawable(getResources().getDrawable(imageResourceIsha));


            int imageResoureSun;
            if (isSunrise)
                imageResoureSun = getResources().getIdentifier(sunOnDrawable, null, getPackageName());
            else
                imageResoureSun = getResources().getIdentifier(sunOffDrawable, null, getPackageName());
            ImageView sunImage = v.findViewById(R.id.imageView6);
            sunImage.setImageDrawable(getResources().getDrawable(imageResoureSun));
        }

        /**
         * Hides every icon on pages after today. On page 0 it shows the five prayer speakers and
         * keeps the sunrise icon invisible, though it still takes up its space. Each listener
         * reads the stored flag, stores its opposite and swaps the icon.
         */
        private void setupSoundToggles(int pageIndex, final View rootView) {

            ImageView subuhImage = rootView.findViewById(R.id.imageView1);
            ImageView luhrImage = rootView.findViewById(R.id.imageView2);
            ImageView asarImage = rootView.findViewById(R.id.imageView3);
            ImageView magribImage = rootView.findViewById(R.id.imageView4);
            ImageView ishaImage = rootView.findViewById(R.id.imageView5);
            ImageView sunImage = rootView.findViewById(R.id.imageView6);

            if (pageIndex > 0) {
                subuhImage.setVisibility(View.GONE);
                luhrImage.setVisibility(View.GONE);
                asarImage.setVisibility(View.GONE);
                magribImage.setVisibility(View.GONE);
                ishaImage.setVisibility(View.GONE);
                sunImage.setVisibility(View.GONE);

            } else {
                subuhImage.setVisibility(View.VISIBLE);
                luhrImage.setVisibility(View.VISIBLE);
                asarImage.setVisibility(View.VISIBLE);
                magribImage.setVisibility(View.VISIBLE);
                ishaImage.setVisibility(View.VISIBLE);
                sunImage.setVisibility(View.INVISIBLE);
            }

            subuhImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggling subuh, luhar, asar or magrib also installs a new adapter, so every
                    // page is rebuilt and page 0 reruns its alarm check. The isha and sunrise
                    // listeners change only the icon and the preference.
                    if (PreferenceHelper.getBooleanPref(Salah_timings.this, "alarmsound", "subhu")) {

                        int imageResource = getResources().getIdentifier(speakerOffDrawable, null, getPackageName());
                        ImageView subuhImage = rootView.findViewById(R.id.imageView1);
                        subuhImage.setImageDrawable(getResources().getDrawable(imageResource));
                        PreferenceHelper.putBooleanPref(Salah_timings.this, "alarmsound", "subhu", false);
                    } else {

                        int imageResource = getResources().getIdentifier(speakerOnDrawable, null, getPackageName());
                        ImageView fajrImage = rootView.findViewById(R.id.imageView1);
                        fajrImage.setImageDrawable(getResources().getDrawable(imageResource));
                        PreferenceHelper.putBooleanPref(Salah_timings.this, "alarmsound", "subhu", true);
                    }
                    if (pager != null)
                        pager.setAdapter(new TimingsPagerAdapter());
                }
            });

            luhrImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (PreferenceHelper.getBooleanPref(Salah_timings.this, "alarmsound", "luhar")) {

                        int imageResource = getResources().getIdentifier(speakerOffDrawable, null, getPackageName());
                        ImageView luhrImage = rootView.findViewById(R.id.imageView2);
                        luhrImage.setImageDrawable(getResources().getDrawable(imageResource));
                        PreferenceHelper.putBooleanPref(Salah_timings.this, "alarmsound", "luhar", false);
                    } else {

                        int imageResource = getResources().getIdentifier(speakerOnDrawable, null, getPackageName());
                        ImageView luhrImage = rootView.findViewById(R.id.imageView2);
                        luhrImage.setImageDrawable(getResources().getDrawable(imageResource));
                        PreferenceHelper.putBooleanPref(Salah_timings.this, "alarmsound", "luhar", true);
                    }

                    if (pager != null)
                        pager.setAdapter(new TimingsPagerAdapter());
                }
            });

            asarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (PreferenceHelper.getBooleanPref(Salah_timings.this, "alarmsound", "asar")) {

                        int imageResource = getResources().getIdentifier(speakerOffDrawable, null, getPackageName());
                        ImageView asarImage = rootView.findViewById(R.id.imageView3);
                        asarImage.setImageDrawable(getResources().getDrawable(imageResource));
                        PreferenceHelper.putBooleanPref(Salah_timings.this, "alarmsound", "asar", false);

                    } else {

                        int imageResource = getResources().getIdentifier(speakerOnDrawable, null, getPackageName());
                        ImageView asarImage = rootView.findViewById(R.id.imageView3);
                        asarImage.setImageDrawable(getResources().getDrawable(imageResource));
                        PreferenceHelper.putBooleanPref(Salah_timings.this, "alarmsound", "asar", true);

                    }
                    if (pager != null)
                        pager.setAdapter(new TimingsPagerAdapter());

                }
            });

            magribImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (PreferenceHelper.getBooleanPref(Salah_timings.this, "alarmsound", "magrib")) {

                        int imageResource = getResources().getIdentifier(speakerOffDrawable, null, getPackageName());
                        ImageView magribImage = rootView.findViewById(R.id.imageView4);
                        magribImage.setImageDrawable(getResources().getDrawable(imageResource));
                        PreferenceHelper.putBooleanPref(Salah_timings.this, "alarmsound", "magrib", false);

                    } else {

                        int imageResource = getResources().getIdentifier(speakerOnDrawable, null, getPackageName());
                        ImageView magribImage = rootView.findViewById(R.id.imageView4);
                        magribImage.setImageDrawable(getResources().getDrawable(imageResource));
                        PreferenceHelper.putBooleanPref(Salah_timings.this, "alarmsound", "magrib", true);

                    }
                    if (pager != null)
                        pager.setAdapter(new TimingsPagerAdapter());

                }
            });

            ishaImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (PreferenceHelper.getBooleanPref(Salah_timings.this, "alarmsound", "isha")) {

                        int imageResource = getResources().getIdentifier(speakerOffDrawable, null, getPackageName());
                        ImageView ishaImage = rootView.findViewById(R.id.imageView5);
                        ishaImage.setImageDrawable(getResources().getDrawable(imageResource));
                        PreferenceHelper.putBooleanPref(Salah_timings.this, "alarmsound", "isha", false);

                    } else {

                        int imageResource = getResources().getIdentifier(speakerOnDrawable, null, getPackageName());
                        ImageView ishaImage = rootView.findViewById(R.id.imageView5);
                        ishaImage.setImageDrawable(getResources().getDrawable(imageResource));
                        PreferenceHelper.putBooleanPref(Salah_timings.this, "alarmsound", "isha", true);


                    }

                }
            });

            sunImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (PreferenceHelper.getBooleanPref(Salah_timings.this, "alarmsound", "sunrise")) {

                        int imageResource = getResources().getIdentifier(sunOffDrawable, null, getPackageName());
                        ImageView sunImage = rootView.findViewById(R.id.imageView6);
                        sunImage.setImageDrawable(getResources().getDrawable(imageResource));
                        PreferenceHelper.putBooleanPref(Salah_timings.this, "alarmsound", "sunrise", false);

                    } else {

                        int imageResource = getResources().getIdentifier(sunOnDrawable, null, getPackageName());
                        ImageView sunImage = rootView.findViewById(R.id.imageView6);
                        sunImage.setImageDrawable(getResources().getDrawable(imageResource));
                        PreferenceHelper.putBooleanPref(Salah_timings.this, "alarmsound", "sunrise", true);


                    }
                }
            });
        }


        /*
         *   Remembers the next day's sunrise and date for the settings screen.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int pageIndex, Object object) {

            // Called for the page now in front. It saves the following row's sunrise and date for
            // the Settings intent; on the last row the index runs out and the handler below keeps
            // this row's values instead.
            try {
                String currentSunriseText = sunriseTimes[pageIndex];//current sunrise
                currentSunrise = sunriseTimes[pageIndex + 1];
                nextDate = dates[pageIndex + 1];//next date

                String[] dateSplit = dates[pageIndex].split("/");//current date
                currentDay = dateSplit[0];//


                // Runs only while alarms are marked off. It compares now with today's sunrise
                // through toMillisBeforeWindow, always using today's date whichever page is in
                // front. Once sunrise has passed, the next row's sunrise and date go through the
                // same helper.
                if (!PrayerUtils.alarmsEnabled) {
                    Calendar now = Calendar.getInstance();
                    int h = now.get(Calendar.HOUR_OF_DAY);
                    int m = now.get(Calendar.MINUTE);
                    long timeNow = PrayerUtils.toMillis(day, month - 1, year, h, m, 0);

                    String[] sunriseTokens = currentSunriseText.split(":");
                    int sunHour = Integer.parseInt(sunriseTokens[0]);
                    int sunMin = Integer.parseInt(sunriseTokens[1]);
                    long sunMil = PrayerUtils.toMillisBeforeWindow(day, month - 1, year, sunHour, sunMin, 0);
                    if (timeNow >= sunMil) {
                        String[] nextSunriseTokens = currentSunrise.split(":");//next day's sunrise time
                        int nextSunriseHour = Integer.parseInt(nextSunriseTokens[0]);
                        int nextSunriseMinute = Integer.parseInt(nextSunriseTokens[1]);
                        String[] nextDay = nextDate.split("/");
                        int nextDayOfMonth = Integer.parseInt(nextDay[0]);
                        int nextMonth = Integer.parseInt(nextDay[1]);
                        int nextYear = Integer.parseInt(nextDay[2]);
                        PrayerUtils.toMillisBeforeWindow(nextDayOfMonth, nextMonth - 1, nextYear, nextSunriseHour, nextSunriseMinute, 0);
                    }
                }
            } catch (ArrayIndexOutOfBoundsException exp) {

                // On the last row, this row's sunrise and date are kept, and the helper receives
                // the first day of the month after this row's month, so month 12 becomes month 1
                // of the following year.
                String currentSunriseText = sunriseTimes[pageIndex];
                currentSunrise = sunriseTimes[pageIndex];
                nextDate = dates[pageIndex];

                String[] dateSplit = dates[pageIndex].split("/");
                currentDay = dateSplit[0];


                if (!PrayerUtils.alarmsEnabled) {
                    Calendar now = Calendar.getInstance();
                    int h = now.get(Calendar.HOUR_OF_DAY);
                    int m = now.get(Calendar.MINUTE);
                    long timeNow = PrayerUtils.toMillis(day, month - 1, year, h, m, 0);

                    String[] sunriseTokens = currentSunriseText.split(":");
                    int sunHour = Integer.parseInt(sunriseTokens[0]);
                    int sunMin = Integer.parseInt(sunriseTokens[1]);
                    long sunMil = PrayerUtils.toMillisBeforeWindow(day, month - 1, year, sunHour, sunMin, 0);
                    if (timeNow >= sunMil) {
                        String[] nextSunriseTokens = currentSunrise.split(":");
                        int nextSunriseHour = Integer.parseInt(nextSunriseTokens[0]);
                        int nextSunriseMinute = Integer.parseInt(nextSunriseTokens[1]);
                        String[] nextDay = nextDate.split("/");
                        int nextMonth = Integer.parseInt(nextDay[1]);
                        int nextYear = Integer.parseInt(nextDay[2]);

                        // roll over to the first day of the next month
                        int followingMonth;
                        if (nextMonth == 12) {
                            nextYear++;
                            followingMonth = 1;
                        } else {
                            followingMonth = nextMonth + 1;
                        }

                        PrayerUtils.toMillisBeforeWindow(1, followingMonth - 1, nextYear, nextSunriseHour, nextSunriseMinute, 0);
                    }
                }
            } catch (Exception exp) {

                // Any other failure, such as a time that does not parse, resets both extras to
                // this row, so Settings never gets values from an earlier page.
                currentSunrise = sunriseTimes[pageIndex];
                nextDate = dates[pageIndex];
            }
        }

    }
}
