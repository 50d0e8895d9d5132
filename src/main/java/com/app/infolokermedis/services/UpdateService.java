/*
 * Arms a repeating RTC_WAKEUP alarm that broadcasts to NetworkReceiver every twelve hours, then
 * stops itself.
 */
package com.app.infolokermedis.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.app.infolokermedis.receivers.NetworkReceiver;

public class UpdateService extends IntentService {

    public UpdateService() {
        super("UpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("ServiceManager", "Service Started");
        Context context = getApplicationContext();

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(
                Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, NetworkReceiver.class);
        // Request code 0 and no flags give the same PendingIntent on every run, and setRepeating
        // replaces an alarm already set for that PendingIntent, so repeated starts do not stack
        // alarms.
        PendingIntent pending = PendingIntent.getBroadcast(
                context, 0, alarmIntent, 0);

        // The trigger time of 12 h after the epoch is already past, so the alarm fires right away
        // and then every 12 h.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, AlarmManager.INTERVAL_HALF_DAY, AlarmManager.INTERVAL_HALF_DAY, pending);
        context.stopService(new Intent(context, UpdateService.class));
    }
}
