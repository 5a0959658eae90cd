/*
 * Schedules the SDK's background work when this broadcast arrives. On API 18 and above a repeating
 * alarm starts BeaconService every 30 seconds. On every version a daily inexact alarm starts
 * GeoTrackingService just after midnight. Each alarm is keyed by a PendingIntent for its own
 * service, so a repeated broadcast reschedules the same two alarms.
 */
package com.ixlera.sdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ixlera.sdk.beacon.BeaconService;
import com.ixlera.sdk.tracking.GeoTrackingService;

import java.util.Calendar;

public class ServiceStarter extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Bluetooth scann
            Intent mIntent = new Intent(context, BeaconService.class);
            PendingIntent pIntent = PendingIntent.getService(context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // A trigger time of 0 on the elapsed-realtime clock has already passed, so the first
            // beacon run fires at once.
            alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 0L, 30 * 1000, pIntent);
        }

        // Setup Alarm for track geolocalization one per day
        Calendar cal = Calendar.getInstance();
        // The first geo run is set for 00:01:00 on the next day, e.g. a broadcast at 15:20
        // schedules it for 00:01 tomorrow.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 1);
        cal.set(Calendar.SECOND, 0);
        cal.add(Calendar.DATE, 1);


        Intent geoTrackServiceIntent = new Intent(context, GeoTrackingService.class);
        PendingIntent geoTrackPIntent = PendingIntent.getService(context, 0, geoTrackServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, geoTrackPIntent);
    }
}
