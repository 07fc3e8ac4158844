package com.pellania.singaporePrayerTimings;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class AlarmScheduler {
    /**
     * Only finds a broadcast PendingIntent created with request code 0 and an equal intent for
     * MyAlarmReceiver. Extras do not take part in the match.
     */
    public static boolean isAlarmScheduled(Context context){
        Intent intent = new Intent(context, MyAlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
        return pendingIntent != null;
    }
    public static void scheduleSingleAlarm(Context context, long triggerTime,String waqth) {
        Intent intent = new Intent(context, DozEModeEnteryRestrictService.class);
        intent.putExtra("AlarmType", "setsingle");
        intent.putExtra("waqth", waqth);
        intent.putExtra("alarmTime", String.valueOf(triggerTime));
        // From API 26 the service is started as a foreground service while this app is not in
        // front, since Android refuses a plain start from the background.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && !PrayerUtils.getForegroundPackage(context).equals(context.getPackageName())) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

}
