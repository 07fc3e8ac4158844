/*
 * Each method opens the named preferences file and reads, checks or writes one key. Reads return a
 * fixed fallback when the key is absent. Writes remove an existing key and commit before storing
 * the new value. resetAlarmSoundPrefs uses the boolean writer to restore the default alarm-sound
 * flags.
 */
package app.prayer.timing;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static wrappers around SharedPreferences. dataset is the preferences file name, opened
 * with MODE_PRIVATE.
 */
public class PreferenceHelper {


    /**
     * A missing key returns true for every file except "dbRefresh", where it returns false. For
     * example, an unset key in "settings" gives true, while the same key in "dbRefresh" gives
     * false.
     */
    public static boolean getBooleanPref(Context context, String dataset, String key) {

        SharedPreferences preferences;
        boolean flag = false;
        preferences = context.getSharedPreferences(dataset, Context.MODE_PRIVATE);


        if (preferences.contains(key)) {
            flag = preferences.getBoolean(key, false);
        } else {
            if (!dataset.equals("dbRefresh")) {
                flag = true;

            }
        }

        return flag;
    }

    /**
     * Returns -1 when the key is absent, so -1 cannot be told apart from a stored -1.
     */
    public static int getIntPref(Context context, String dataset, String key) {

        SharedPreferences preferences;
        int value = -1;
        preferences = context.getSharedPreferences(dataset, Context.MODE_PRIVATE);


        if (preferences.contains(key)) {
            value = preferences.getInt(key, -1);
        }


        return value;
    }


    /**
     * Returns "" when the key is absent; callers such as TimingDatabase treat "" as unset.
     */
    public static String getStringPref(Context context, String dataset, String key) {

        SharedPreferences preferences;
        String value = "";
        preferences = context.getSharedPreferences(dataset, Context.MODE_PRIVATE);


        if (preferences.contains(key)) {
            value = preferences.getString(key, "");
        }


        return value;
    }




    public static boolean hasPref(Context context, String dataset, String key) {

        SharedPreferences preferences;
        preferences = context.getSharedPreferences(dataset, Context.MODE_PRIVATE);


        return preferences.contains(key);
    }

    public static void putBooleanPref(Context context, String dataset, String key, boolean mode) {


        SharedPreferences preferences;
        SharedPreferences.Editor editor;
        preferences = context.getSharedPreferences(dataset, Context.MODE_PRIVATE);
        editor = preferences.edit();

        // The old value is removed and committed synchronously before the put. Each write in this
        // class therefore makes two disk commits when the key already exists.
        if (preferences.contains(key)) {
            editor.remove(key);
            editor.commit();
        }

        editor.putBoolean(key, mode);
        editor.commit();


    }


    public static void putIntPref(Context context, String dataset, String key, int counter) {


        SharedPreferences preferences;
        SharedPreferences.Editor editor;
        preferences = context.getSharedPreferences(dataset, Context.MODE_PRIVATE);
        editor = preferences.edit();

        if (preferences.contains(key)) {
            editor.remove(key);
            editor.commit();
        }

        editor.putInt(key, counter);
        editor.commit();


    }

    public static void putStringPref(Context context, String dataset, String key, String value) {


        SharedPreferences preferences;
        SharedPreferences.Editor editor;
        preferences = context.getSharedPreferences(dataset, Context.MODE_PRIVATE);
        editor = preferences.edit();

        if (preferences.contains(key)) {
            editor.remove(key);
            editor.commit();
        }

        editor.putString(key, value);
        editor.commit();

    }

    /**
     * Restores the defaults in the "alarmsound" file: magrib and isha true, and subhu, luhar, asar
     * and sunrise false. Readers must use these exact key strings, including "subhu".
     */
    public static void resetAlarmSoundPrefs(Context context) {


        String key = "alarmsound";

        PreferenceHelper.putBooleanPref(context, key, "subhu", false);
        PreferenceHelper.putBooleanPref(context, key, "luhar", false);
        PreferenceHelper.putBooleanPref(context, key, "asar", false);
        PreferenceHelper.putBooleanPref(context, key, "magrib", true);
        PreferenceHelper.putBooleanPref(context, key, "isha", true);
        PreferenceHelper.putBooleanPref(context, key, "sunrise", false);

    }
}
