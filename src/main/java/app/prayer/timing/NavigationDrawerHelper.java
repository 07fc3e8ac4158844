/*
 * Wires an activity's toolbar and navigation drawer together and turns drawer menu choices into
 * app navigation. The constructor looks up the toolbar, drawer and navigation view by id, installs
 * a drawer toggle on the action bar and then registers the selection listener. Each selection
 * first toggles the drawer and then goes through handleNavigationItem, which reloads the home
 * list, opens another screen, shares the app, or opens its store page. The hosting activity
 * forwards its own home-button presses to handleHomeItem, which toggles the same drawer.
 */
package app.prayer.timing;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.pellania.singaporePrayerTimings.R;
import com.pellania.singaporePrayerTimings.Salah_timings;
import com.pellania.singaporePrayerTimings.Settings;
import com.pellania.singaporePrayerTimings.WebViewActivity;
import com.pellania.singaporePrayerTimings.infoScreen;

public class NavigationDrawerHelper {

    /**
     * activity is the source for explicit intents and is finished when Settings opens; context
     * starts every activity and is cast to Salah_timings for the home item.
     */
    Activity activity;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    Context context;

    /**
     * Must run after the activity has set its content view and support action bar, because every
     * findViewById result and getSupportActionBar() is dereferenced here with no null check.
     */
    public NavigationDrawerHelper(AppCompatActivity activity, Context context) {
        this.activity = activity;
        this.context = context;


        //toolbar
        Toolbar toolbar = activity.findViewById(R.id.toolbar);


        //drawer
        drawerLayout = activity.findViewById(R.id.drawer_layout);
        navigationView = activity.findViewById(R.id.navigation);


        //we've a hamburger at the start of the toolbar
        activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_drawer);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);//to show home as hamburger
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The toggle is added as a drawer listener so its indicator follows drawer slides, and
        // syncState makes the icon match whether the drawer is already open or closed.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerToggle.syncState();//sync drawerToggle


        setupNavigationListener(navigationView);
    }


    /**
     * Acts only on the drawer at the START edge, so a drawer attached to the other edge is never
     * opened or closed here.
     */
    private void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            drawerLayout.openDrawer(Gravity.START);

        }

    }

    /**
     * Returns true for every item, not just android.R.id.home, so the caller reports any item it
     * forwards here as consumed.
     */
    public boolean handleHomeItem(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            toggleDrawer();
        }

        return true;

    }

    public void handleNavigationItem(MenuItem menuItem) {
        Intent intent;
        switch (menuItem.getItemId()) {

            // The home entry needs the context passed to the constructor to be a Salah_timings
            // instance; any other context makes this cast throw ClassCastException.
            case R.id.nav_home:
                ((Salah_timings) context).resetAdapter();

                break;

            case R.id.nav_info:
                intent = new Intent(activity, infoScreen.class);
                context.startActivity(intent);
                break;


            case R.id.nav_privacyPolicy:
                intent = new Intent(activity, WebViewActivity.class);

                // With CLEAR_TOP, if WebViewActivity is already in the task, the activities above
                // it are cleared instead of another copy being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                break;


            case R.id.nav_setting:

                intent = new Intent(activity, Settings.class);
                // Both extras are sent as empty strings, so Settings receives the keys with no
                // value.
                intent.putExtra("no_key", "");
                intent.putExtra("dateNextview", "");
                context.startActivity(intent);
                // Finishing the current activity takes it off the back stack, so leaving Settings
                // does not return to it.
                activity.finish();
                break;


            case R.id.nav_share:


                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Hey, download Singapore Prayer Times");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "\nHey check out Singapore Prayer Times at\n\n"
                        + "https://play.google.com/store/apps/details?id=" + context.getPackageName());
                // The chooser always asks the user which app to share with rather than using a
                // saved default.
                Intent chooser = Intent.createChooser(sharingIntent, "Kayap Prayer Timing");
                context.startActivity(chooser);

                break;

            case R.id.nav_ratings:

                Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // To count with Play market backstack, After pressing back button,
                // to taken back to our application, we need to add following flags to intent.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    context.startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    // Used when no app handles the market: scheme; the same package id is then
                    // opened as an https store page in whatever app handles web links.
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
                    e.printStackTrace();
                }

                break;
        }
    }


    public void setupNavigationListener(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                //first toggle the drawer
                toggleDrawer();
                handleNavigationItem(menuItem);
                // Returning true tells NavigationView to show the chosen item as selected.
                return true;
            }
        });
    }

}
