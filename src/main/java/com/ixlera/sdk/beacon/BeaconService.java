/*
 * Runs the periodic BLE scan on API 18 and above, alternating about 3 seconds of scanning with 6
 * seconds of pause. A Timer ticks every second, and ScannerTimer uses lastTimeAction to decide
 * whether to stop or start the scan. It calls the IxleraLeScann's onStartScan and onStopScan
 * around each phase. onStartCommand is called again by the repeating alarm and recreates the timer
 * only when no phase change happened within 12 seconds, so a running cycle is left alone.
 */
package com.ixlera.sdk.beacon;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class BeaconService extends Service {
    private static final String TAG = "BEACON_SERVICE";

    private IxleraLeScann ixleraLeScann;
    private BluetoothAdapter bluetoothAdapter;

    private LocalBinder mLocalBinder = new LocalBinder();

    /**
     * Wall-clock time of the last scan start or stop; the initial 0 makes the first onStartCommand
     * always create the timer.
     */
    private long lastTimeAction = 0;
    private boolean scannStatus = false;

    private UUID[] uuids;
    private Timer timer;

    private static final long TIME_PAUSE_SCAN = 6000l;
    private static final long TIME_SCAN = 3000l;
    private static final long MAX_TIME_NO_ACTION = 12000l;

    @Override
    public void onCreate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            ixleraLeScann = new BeaconLeScann(this);
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without an adapter or below API 18, no timer is scheduled.
        if (bluetoothAdapter == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return super.onStartCommand(intent, flags, startId);
        }

        long now = GregorianCalendar.getInstance().getTimeInMillis();

        // Restart the scan timer when no scan action happened for too long
        if (lastTimeAction < (now - MAX_TIME_NO_ACTION)) {

            if(timer != null) {
                timer.cancel();
            }

            timer = new Timer();
            timer.schedule(new ScannerTimer(), 0, 1000);
        }

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The timer and a running scan stop with the service; the next start begins them again.
        if (timer != null) {
            timer.cancel();
        }
        if (scannStatus) {
            bluetoothAdapter.stopLeScan(ixleraLeScann);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.mLocalBinder;
    }

    public class LocalBinder extends Binder {
        public BeaconService getService() {
            return BeaconService.this;
        }
    }

    private class ScannerTimer extends TimerTask {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void run() {
            // With Bluetooth off, the tick returns without touching lastTimeAction, so a later
            // alarm recreates the timer.
            if(bluetoothAdapter.isEnabled() == false) {
                return;
            }

            long now = GregorianCalendar.getInstance().getTimeInMillis();
            Log.d(TAG, String.valueOf(scannStatus));

            // Worked timing: a scan started at t=0 stops on the first tick at or after t=3000, and
            // the next scan starts on the first tick at least 6000 ms after that stop, a cycle of
            // about 9 seconds.
            if (scannStatus && lastTimeAction <= (now - TIME_SCAN)) {
                Log.d(TAG, "on stop scann");
                // If stop scann
                scannStatus = false;
                bluetoothAdapter.stopLeScan(ixleraLeScann);
                ixleraLeScann.onStopScan();
                lastTimeAction = now;
            } else if (!scannStatus && lastTimeAction <= (now - TIME_PAUSE_SCAN)) {
                // if start scann
                ixleraLeScann.onStartScan();
                scannStatus = true;
                bluetoothAdapter.startLeScan(ixleraLeScann);

                lastTimeAction = now;
            }
        }
    }
}
