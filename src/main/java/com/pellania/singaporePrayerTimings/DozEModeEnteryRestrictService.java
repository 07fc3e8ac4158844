package com.pellania.singaporePrayerTimings;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Sets the one exact prayer alarm that AlarmScheduler asks for. The alarm is allowed while the
 * device dozes and is delivered to MyAlarmReceiver with no action, so it takes the delivery branch.
 */
public class DozEModeEnteryRestrictService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // From API 26 AlarmScheduler may start this with startForegroundService.
        PrayerUtils.startInForeground(this, "alarm_scheduling", 2);

        if (intent != null && "setsingle".equals(intent.getStringExtra("AlarmType"))) {
            // Request code 0 and an intent without action, as AlarmScheduler.isAlarmScheduled
            // looks for; the same PendingIntent replaces the alarm set before.
            Intent alarmIntent = new Intent(this, MyAlarmReceiver.class);
            alarmIntent.putExtra("waqth", intent.getStringExtra("waqth"));
            alarmIntent.putExtra("alarmTime", intent.getStringExtra("alarmTime"));
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                    Long.parseLong(intent.getStringExtra("alarmTime")), pendingIntent);
        }

        stopSelf();
        return START_NOT_STICKY;
    }
}
