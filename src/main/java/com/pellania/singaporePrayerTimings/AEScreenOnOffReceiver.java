package com.pellania.singaporePrayerTimings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands screen on and off to updateWidgetService; "screen_state" is true when the screen went off,
 * and the service redraws the widget only when it is false.
 */
public class AEScreenOnOffReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, updateWidgetService.class);
        service.putExtra("screen_state", Intent.ACTION_SCREEN_OFF.equals(intent.getAction()));
        context.startService(service);
    }
}
