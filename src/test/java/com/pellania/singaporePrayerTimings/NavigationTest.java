/*
 * Robolectric tests of leaving and moving around the main screen: the date picker moves the pager
 * to the picked day, the header icons start Settings and infoScreen and the home icon returns to
 * today, and the drawer opens, closes and starts each menu item. Robolectric draws no frames and
 * runs posted work only when the looper is idled, so idle and settle move the clock forward to let
 * scrolls, dialogs and the drawer's slide finish before anything is checked. The default time zone
 * is saved per instance and restored after each test.
 */
package com.pellania.singaporePrayerTimings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    private final TimeZone zone = TimeZone.getDefault();

    private static void idle() {
        // Two seconds of looper time let posted and delayed work, such as a smooth pager scroll or
        // a dialog being shown, run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Robolectric draws no frames: step the drawer's slide animation as frames would. */
    private static void settle(DrawerLayout drawer) {
        // Sixty steps of 20 ms give the drawer 1.2 s, and computeScroll advances its settling
        // slide after each step.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    /**
     * Depth-first search for the picker's month grid; returns the first match or null when there
     * is none.
     */
    private static GridView findGrid(View view) {
        if (view instanceof GridView && view.getId() == com.google.android.material.R.id.month_grid) {
            return (GridView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView grid = findGrid(((ViewGroup) view).getChildAt(i));
                if (grid != null) {
                    return grid;
                }
            }
        }
        return null;
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void aPickedDayMovesThePagerToItsPage() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC")); // the picker's days are UTC days
        Salah_timings activity = MainScreenTest.start();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Page 2, or the last page when fewer than three exist: with two pages the target is 1.
        int target = Math.min(2, pager.getAdapter().getCount() - 1);

        activity.findViewById(R.id.datePickerFab).performClick();
        idle();
        // The picker is looked up by the tag it is shown under once the looper has idled.
        MaterialDatePicker<?> picker = (MaterialDatePicker<?>) activity.getSupportFragmentManager()
                .findFragmentByTag("MATERIAL_DATE_PICKER");
        View dialog = picker.getDialog().getWindow().getDecorView();
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        day.add(Calendar.DAY_OF_MONTH, target);
        GridView grid = findGrid(dialog);
        // Day cells hold their day as a Long of UTC millis and other cells hold something else, so
        // only Long items are compared by day of month and clicked.
        for (int position = 0; position < grid.getCount(); position++) {
            Object item = grid.getAdapter().getItem(position);
            Calendar cell = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            if (item instanceof Long) {
                cell.setTimeInMillis((Long) item);
                if (cell.get(Calendar.DAY_OF_MONTH) == day.get(Calendar.DAY_OF_MONTH)) {
                    grid.performItemClick(grid.getChildAt(position), position, position);
                }
            }
        }
        dialog.findViewById(com.google.android.material.R.id.confirm_button).performClick();
        idle();

        assertEquals(target, pager.getCurrentItem());
    }

    @Test
    public void headerIconsOpenSettingsAndInfoAndHomeReturnsToToday() {
        Salah_timings activity = MainScreenTest.start();
        ShadowActivity shadow = shadowOf(activity);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Settings gets the sunrise and date of the page after today, or of today when it is the
        // only page.
        int next = pager.getAdapter().getCount() > 1 ? 1 : 0;

        activity.findViewById(R.id.settingsicon).performClick();
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(Settings.class.getName(), settings.getComponent().getClassName());
        assertEquals(activity.sunriseTimes[next], settings.getStringExtra("sunrisecurrentview"));
        assertEquals(activity.dates[next], settings.getStringExtra("dateNextview"));

        activity.findViewById(R.id.infoIcon).performClick();
        assertEquals(infoScreen.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // The pager is moved off page 0 first, so returning to 0 shows the home icon's effect.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        activity.findViewById(R.id.homeicon).performClick();
        idle();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void drawerOpensClosesAndStartsEachItem() {
        Salah_timings activity = MainScreenTest.start();
        ShadowActivity shadow = shadowOf(activity);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        NavigationView navigation = activity.findViewById(R.id.navigation);

        // The home menu item toggles the drawer, so two clicks open it and then close it.
        shadow.clickMenuItem(android.R.id.home);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        shadow.clickMenuItem(android.R.id.home);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        navigation.getMenu().performIdentifierAction(R.id.nav_info, 0);
        assertEquals(infoScreen.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        navigation.getMenu().performIdentifierAction(R.id.nav_privacyPolicy, 0);
        Intent policy = shadow.getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), policy.getComponent().getClassName());
        // The policy screen is started with FLAG_ACTIVITY_CLEAR_TOP.
        assertTrue((policy.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        navigation.getMenu().performIdentifierAction(R.id.nav_share, 0);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT, and its text ends with the store link
        // for this package.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + activity.getPackageName()));

        navigation.getMenu().performIdentifierAction(R.id.nav_ratings, 0);
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()), shadow.getNextStartedActivity().getData());

        // with no store app, the store's web page is opened instead
        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        shadowOf(activity.getApplication()).checkActivities(true);
        navigation.getMenu().performIdentifierAction(R.id.nav_ratings, 0);
        assertEquals(web, shadow.getNextStartedActivity().getData());
        // Turned off again so later starts in this test are not checked.
        shadowOf(activity.getApplication()).checkActivities(false);

        ViewPager pager = activity.findViewById(R.id.viewPager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        navigation.getMenu().performIdentifierAction(R.id.nav_home, 0);
        idle();
        assertEquals(0, pager.getCurrentItem());

        navigation.getMenu().performIdentifierAction(R.id.nav_setting, 0);
        assertEquals(Settings.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // Opening Settings from the drawer also finishes the main screen.
        assertTrue(activity.isFinishing());
    }
}
