/*
 * Starts the app the way a launcher would, through the package manager's launch intent under
 * Robolectric, and prints the texts of the ViewPager page currently shown, one labelled line per
 * view.
 */
package com.pellania.singaporePrayerTimings;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as a launcher would (the package manager's launch intent) and prints today's
 * page. Not a test of the default run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The activity class is resolved by name from the launch intent's component, so whichever
        // activity the manifest marks as launcher is started rather than a fixed class.
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so the pager and its
        // current page exist before any view is looked up.
        ActivityController<?> controller = Robolectric.buildActivity(launcher.asSubclass(android.app.Activity.class), launch).setup();
        ViewPager pager = controller.get().findViewById(R.id.viewPager);
        // The cast requires the launcher activity to be Salah_timings; any other launcher class
        // fails here with a ClassCastException.
        View page = MainScreenTest.page((Salah_timings) controller.get(), pager.getCurrentItem());
        // ids and labels are parallel arrays of nine entries each; index i pairs a view with its
        // printed label, so both must change together.
        int[] ids = {R.id.id_date1, R.id.id_hijri, R.id.id_subuh, R.id.id_sunrise, R.id.id_luhar,
                R.id.id_asar, R.id.id_magrib, R.id.id_isha, R.id.nxtwaqthHours};
        String[] labels = {"Date", "Hijri", "Subuh", "Sunrise", "Luhar", "Asar", "Magrib", "Isha", "Next"};
        System.out.println("Started " + launcher.getSimpleName() + " (" + pager.getAdapter().getCount() + " pages)");
        for (int i = 0; i < ids.length; i++) {
            System.out.println(labels[i] + ": " + ((TextView) page.findViewById(ids[i])).getText());
        }
    }
}
