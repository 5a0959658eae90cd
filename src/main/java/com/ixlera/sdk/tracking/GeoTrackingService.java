/*
 * Background service that finds the device's location and uploads it through GeoTrackingFunction.
 * Each start tries the last known GPS fix, then the last network fix, and sends the first one
 * found. If neither exists, it registers one listener on both providers; the listener sends the
 * first reported location and then unregisters itself. Failed uploads are retried hourly on the
 * main looper, bounded by a counter shared across service instances. START_NOT_STICKY keeps the
 * system from recreating the service on its own after it is killed, and binding returns null.
 */
package com.ixlera.sdk.tracking;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

/**
 * get gps position and send to server
 */
public class GeoTrackingService extends Service {

    private static final String TAG = "GEO_TRACKING_SERVICE";
    /**
     * Set in onCreate, which runs before any onStartCommand.
     */
    private LocationManager locationManager;
    private Location location;
    /**
     * Static and never reset in this class, so the ten-retry limit covers the whole process, not
     * each location.
     */
    protected static int counter = 0;
    /**
     * One listener for the service, so a later start replaces its request instead of adding one.
     */
    private IxleraLocationListener ixleraLocationListener = new IxleraLocationListener();

    public void onCreate() {
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d(TAG, "geo service on");
        Log.d(TAG, String.valueOf(intent));

        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        if (location != null){
            sendLocation(location);
        } else {
            // Minimum interval is 2 * 60000 ms, or two minutes, with a minimum distance of 0; the
            // listener removes itself after its first fix, so only one update is used.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2 * 60000, 0, ixleraLocationListener);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2 * 60000, 0, ixleraLocationListener);
        }

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        locationManager.removeUpdates(ixleraLocationListener);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * send email and geoposition to server for sms push notifications
     *
     * @param location
     */
    private void sendLocation(final Location location) {
        GeoTrackingFunction geoTrackingFunction = new GeoTrackingFunction(this);
        geoTrackingFunction.setAsyncPosition(new GeoTrackingCallback() {
            @Override
            public void onCompleted(int code) {
                // Any status other than 200 schedules a retry after 60 * 60 * 1000 ms, one hour,
                // while counter is below 10; e.g. at counter 9 one more retry runs and raises it
                // to 10, and later failures are not retried.
                if (code != 200) {
                    if (counter < 10) {
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                counter++;
                                sendLocation(location);
                            }
                        }, 60 * 60 * 1000);
                    }
                }
            }
        }, location);
    }

    /**
     * ixlera geoposition listener
     */
    private class IxleraLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                sendLocation(location);

                // Removing the listener drops both provider registrations, so later fixes from
                // either provider do not send again.
                locationManager.removeUpdates(IxleraLocationListener.this);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    }
}
