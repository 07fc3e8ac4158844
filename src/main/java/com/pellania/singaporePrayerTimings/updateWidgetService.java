package com.pellania.singaporePrayerTimings;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Keeps the home-screen widget current while it runs. Receivers registered in onCreate call
 * refreshWidget on each minute tick, on clock, zone or date changes, and on the app's
 * madhab-changed and database-updated broadcasts. A screen on/off receiver is registered alongside
 * them, and onStart refreshes only when the starting intent does not report screen_state as true.
 */
public class updateWidgetService extends Service {
    static final private IntentFilter actionFilter = new IntentFilter();

    /**
     * ACTION_TIME_TICK is delivered only to receivers registered at runtime, so this receiver must
     * stay registered for as long as the service lives.
     */
    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            refreshWidget();
        }
    };

    AppWidget widgetProvider = null;
    AEScreenOnOffReceiver mReceiver;
    /**
     * Creates the provider on first use and reuses it afterwards. Only the first widget id is
     * updated, and nothing happens when no widget is placed.
     */
    private void refreshWidget() {
        if (widgetProvider == null) {
            widgetProvider = new AppWidget();
        }
        ComponentName widget = new ComponentName(this, AppWidget.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        int[] allWidgetIds = manager.getAppWidgetIds(widget);
        if (allWidgetIds.length > 0) {
            widgetProvider.updateWidget(this, manager, allWidgetIds[0]);
        }
    }

    static {
        actionFilter.addAction(Intent.ACTION_TIME_TICK);
        actionFilter.addAction(Intent.ACTION_TIME_CHANGED);
        actionFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        actionFilter.addAction(Intent.ACTION_DATE_CHANGED);
        actionFilter.addAction(PrayerUtils.madhabChangedAction);
        actionFilter.addAction(PrayerUtils.databaseUpdatedAction);
    }

    public void onCreate() {
        super.onCreate();
        // From API 26 AppWidget starts this with startForegroundService.
        PrayerUtils.startInForeground(this, "widget_update", 3);
        IntentFilter screenStateFilter = new IntentFilter();
        screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        mReceiver = new AEScreenOnOffReceiver();
        registerReceiver(mReceiver, screenStateFilter);

        // Both receivers registered here must be unregistered in onDestroy, otherwise the service
        // leaks them.
        registerReceiver(timeReceiver, actionFilter);
    }

    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(timeReceiver);
        unregisterReceiver(mReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; clients cannot bind to it.
        return null;
    }

    /**
     * Reached through the default onStartCommand. If the intent is null, getBooleanExtra throws,
     * the catch leaves screenOn false, and the widget is still refreshed.
     */
    public void onStart(Intent intent, int startid) {
        boolean screenOn = false;
        try{
            screenOn = intent.getBooleanExtra("screen_state",false);
        }catch(Exception e){

        }
        if (!screenOn) {
            refreshWidget();
        }
    }

    @Override
    public ComponentName startForegroundService(Intent service) {
        return super.startForegroundService(service);
    }
}
