package com.app.infolokermedis.receivers;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.app.infolokermedis.services.NetworkService;

public class NetworkReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ServiceManager", "Alarm Started");
        Intent startIntent = new Intent(context, NetworkService.class);
        // Holds a wake lock from this alarm broadcast until NetworkService has paged through the
        // labels, so the device cannot sleep in between.
        startWakefulService(context, startIntent);
    }

}
