/*
 * Starts UpdateService for any broadcast this receiver gets, without checking the action; that
 * service then arms the repeating alarm that fires NetworkReceiver.
 */
package com.app.infolokermedis.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.app.infolokermedis.services.UpdateService;

public class UpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ServiceManager", "Received Service Request");
        context.startService(new Intent(context, UpdateService.class));
    }

}
