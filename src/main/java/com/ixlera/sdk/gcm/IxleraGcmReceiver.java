/*
 * Forwards each received GCM intent to GcmIntentService in this app's own package through
 * WakefulBroadcastReceiver.
 */
package com.ixlera.sdk.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM's intent and hands it to GcmIntentService, holding a wake lock until the service
 * completes it.
 */
public class IxleraGcmReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Retargets the incoming intent explicitly, so startWakefulService starts this package's
        // service with the original extras.
        intent.setComponent(new ComponentName(context.getPackageName(), GcmIntentService.class.getName()));
        startWakefulService(context, intent);
        // Reports success as the result of the ordered broadcast.
        setResultCode(Activity.RESULT_OK);
    }
}
