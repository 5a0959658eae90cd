package com.ixlera.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.ixlera.sdk.tracking.Tracker;

public class Ixlera {
    /**
     * Starts the SDK: initializes the tracker and has ServiceStarter set the alarms for the beacon
     * and geo tracking services.
     */
    public static void Initilize(Context context)
    {
        Tracker.initialize(context);
        context.sendBroadcast(new Intent(context, ServiceStarter.class));
    }

    /**
     * Returns true only when the calling process or this app holds the named permission.
     */
    public static boolean checkPermissio(String name,Context context)
    {
        int res = context.checkCallingOrSelfPermission(name);
        if( res == PackageManager.PERMISSION_GRANTED)
                return true;
        else
                return false;
    }
}
