package com.ixlera.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

public class Ixlera {
    public static void Initilize(Context context)
    {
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
