/*
 * Stores daily prayer times in a single SQLite table and reads them back by column position. The
 * table holds both the standard and the H variants of asar and isha. Each query reads the madhab
 * setting through PreferenceHelper and chooses the columns from it, storing that choice in the
 * shared static PrayerUtils.madhab. If a version change drops and recreates the table, a broadcast
 * to MyAlarmReceiver is sent when no receiver was given.
 */
package app.prayer.timing;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pellania.singaporePrayerTimings.MyAlarmReceiver;
import com.pellania.singaporePrayerTimings.PrayerUtils;

import java.util.ArrayList;

public class TimingDatabase extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on an existing install when the database
     * is next opened, which drops every stored row.
     */
    private static final int DATABASE_VERSION = 5;
    private static final String DATABASE_NAME = "Thasbeeh And Salaawaat Counting1";
    Context context;
    private ArrayList<String> pray = new ArrayList<>();
    /**
     * Non-null only with the two-argument constructor; onUpgrade then skips the database-updated
     * broadcast.
     */
    BroadcastReceiver receiver = null;
    /**
     * Instance-level list that queryTimings appends to and never clears, so repeated calls on one
     * helper return the same, growing list.
     */
    ArrayList<PrayerTiming> timings = new ArrayList<>();

    public TimingDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    public TimingDatabase(Context context, BroadcastReceiver receiver) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        this.receiver = receiver;
    }

    private void sendAlarmBroadcast() {


        Intent intent = new Intent(context, MyAlarmReceiver.class);
        intent.setAction(PrayerUtils.databaseUpdatedAction);
        context.sendBroadcast(intent);

    }


    /**
     * Returns five strings per row in this order: subuh, luhar, asar, magrib, isha. The query must
     * return the table's columns in schema order, as SELECT * does, because values are read by
     * index. An empty query gives an empty list.
     */
    public ArrayList<String> queryStrings(String query) {


        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<String> strings = new ArrayList<>();


        // An unset madhab is saved as "Shaafi", so later reads of the setting find a value.
        PrayerUtils.madhab = PreferenceHelper.getStringPref(context, "settings", "MadhabCalc");
        if (PrayerUtils.madhab.equals("")) {
            PrayerUtils.madhab = "Shaafi";
            PreferenceHelper.putStringPref(context, "settings", "MadhabCalc", PrayerUtils.madhab);

        }

        if (!query.equals("")) {
            Cursor cursor = db.rawQuery(query, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {

                        strings.add(cursor.getString(4));
                        strings.add(cursor.getString(6));
                        // Non-Shaafi reads asarH (8) and ishaH (11) in place of asar (7) and isha
                        // (10); magrib (9) is shared by both.
                        if (!PrayerUtils.madhab.equals("Shaafi") && !PrayerUtils.madhab.equals("")) {
                            strings.add(cursor.getString(8));
                            strings.add(cursor.getString(9));
                            strings.add(cursor.getString(11));
                        } else {
                            strings.add(cursor.getString(7));
                            strings.add(cursor.getString(9));
                            strings.add(cursor.getString(10));

                            //subuh,luhar,asar,magrib,isha
                        }


                    } while (cursor.moveToNext());
                }
            }

            cursor.close();
            db.close();
        }

        return strings;

    }


    public ArrayList<PrayerTiming> queryTimings(String query, int month) {


        SQLiteDatabase db = this.getReadableDatabase();


        PrayerUtils.madhab = PreferenceHelper.getStringPref(context, "settings", "MadhabCalc");
        if (PrayerUtils.madhab.equals("")) {
            PrayerUtils.madhab = "Shaafi";
            PreferenceHelper.putStringPref(context, "settings", "MadhabCalc", PrayerUtils.madhab);

        }
        if (!query.equals("")) {


            Cursor cursor = db.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {

                        // month is used as a 1-based row offset. For example, month 3 skips cursor
                        // positions 0 and 1 and keeps rows from the third one on.
                        if (cursor.getPosition() >= month - 1) {
                            PrayerTiming timing;

                            if (!PrayerUtils.madhab.equals("Shaafi") && !PrayerUtils.madhab.equals("")) {
                                //[0 id,1 day,2 month,3 year,4 subuh,5 sunrise,6 luhar,7 asar,8 asarH,9 magrib,10 isha,11 ishaH,12 area,13 address ]
                                timing = new PrayerTiming(Integer.parseInt(cursor.getString(0)),

                                        cursor.getString(1), cursor.getString(2),
                                        cursor.getString(3), cursor.getString(4),
                                        cursor.getString(5), cursor.getString(6),
                                        cursor.getString(8), cursor.getString(9),
                                        cursor.getString(11), cursor.getString(12),
                                        cursor.getString(13));
                            } else {
                                timing = new PrayerTiming(Integer.parseInt(cursor.getString(0)),

                                        cursor.getString(1), cursor.getString(2),
                                        cursor.getString(3), cursor.getString(4),
                                        cursor.getString(5), cursor.getString(6),
                                        cursor.getString(7), cursor.getString(9),
                                        cursor.getString(10), cursor.getString(12),
                                        cursor.getString(13));
                            }

                            timings.add(timing);

                        }

                    } while (cursor.moveToNext());
                }
                cursor.close();
                db.close();
            }
        } else {
            // An empty query returns null here, while queryStrings returns an empty list for the
            // same input.
            return null;
        }

        return timings;

    }


    /**
     * Every field, including null asarH and ishaH, is written by column name; id is left out, so
     * SQLite assigns the row id.
     */
    public void insertTiming(PrayerTiming timing) {
        SQLiteDatabase db = this.getWritableDatabase();


        ContentValues values = new ContentValues();
        values.put("day", timing.getDay());
        values.put("month", timing.getMonth());
        values.put("year", timing.getYear());
        values.put("subuh", timing.getSubuh());
        values.put("sunrise", timing.getSunrise());
        values.put("luhar", timing.getLuhar());
        values.put("asar", timing.getAsar());
        values.put("asarH", timing.getAsarH());
        values.put("magrib", timing.getMagrib());
        values.put("isha", timing.getIsha());
        values.put("ishaH", timing.getIshaH());
        values.put("area", timing.getArea());
        values.put("address", timing.getAddress());


        // Inserting Row
        db.insert("timing", null, values);
        db.close(); // Closing database connection
    }

    /**
     * Empties the table but keeps its schema, unlike onUpgrade, which drops and recreates it.
     */
    public void deleteAllTimings() {
        System.out.println("deleteTable");
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteQuery = "delete from timing";

        db.execSQL(deleteQuery);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        String CREATE_TIMING_TABLE = "CREATE TABLE timing(" + "id INTEGER PRIMARY KEY,day TEXT,month TEXT,year TEXT" +
                ",subuh TEXT,sunrise TEXT,luhar TEXT,asar TEXT,asarH TEXT,magrib TEXT,isha TEXT,ishaH TEXT,area TEXT," +
                "address TEXT)";
        database.execSQL(CREATE_TIMING_TABLE);
    }


    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

        // Drops all rows on any version change, up or down in number, and rebuilds the empty
        // schema through onCreate.
        database.execSQL("DROP TABLE IF EXISTS " + "timing");
        onCreate(database);

        // Without a receiver, MyAlarmReceiver is told that the timing data changed.
        if (receiver == null) {
            sendAlarmBroadcast();

        }

    }

    /**
     * Counts the rows by loading every row of the table and reading the cursor's row count.
     */
    public int getTimingCount() {


        String countQuery = "SELECT  * FROM timing";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();

        cursor.close();
        return count;
    }

}
