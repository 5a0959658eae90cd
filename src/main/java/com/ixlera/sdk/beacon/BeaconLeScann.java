/*
 * Tracks iBeacons seen during repeated BLE scans and reports when the user enters, changes or
 * leaves a beacon region. BeaconService calls onStartScan before each scan and onStopScan after it
 * ends, while the platform calls onLeScan for each advertisement; all three share foundDevices. A
 * per-beacon counter ages entries: each scan start subtracts one and each sighting adds one. A
 * beacon unseen since the last start therefore ends that scan with a counter at or below zero.
 * Reports go through sendBeacon, which filters by the configured uuid, major and minor before
 * calling BeaconApiFunction.
 */
package com.ixlera.sdk.beacon;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.ixlera.sdk.tracking.Tracker;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;

public class BeaconLeScann extends IxleraLeScann {
    private static final String TAG = "BEACON_LE_SCANN";

    private ArrayList<Beacon> foundDevices = new ArrayList<Beacon>();
    LocationManager locationManager;

    public BeaconLeScann(Context context) {
        super(context);

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }


    // The scan callback and the scan timer run on different threads, so the list is touched by one
    // of them at a time.
    @Override
    public synchronized void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        Beacon tmp = IBeaconRecordParser.scanRecord(scanRecord);
        tmp.setMac(bluetoothDevice.getAddress());
        tmp.setName(bluetoothDevice.getName());

        if(!tmp.isIBeacon()) {
            return;
        }

        // checkDeviceOnList matches through Beacon.equals; a new beacon starts with counter 1, and
        // a known one keeps its entry and takes the fresh rssi and tx power.
        int i = checkDeviceOnList(tmp);
        if(i == -1) {
            tmp.setCounter(1);
            tmp.setRssi(rssi);
            tmp.setCurrentPositionUser(BeaconRegion.gerUserRegion(tmp.getDistance()));
            foundDevices.add(tmp);
        } else {
            Beacon t = foundDevices.get(i);

                t.setTxPower(tmp.getTxPower());
                t.setRssi(rssi);
                t.setCounter(t.getCounter() + 1); // add + 1 to show on scann

            t.setCurrentPositionUser(BeaconRegion.gerUserRegion(t.getDistance()));
        }

    }

    @Override
    public synchronized void onStartScan() {
        for(Beacon b: foundDevices) {
            b.setCounter(b.getCounter() - 1);

            // Saving the region here lets onStopScan see whether it moved during this scan.
            b.setLastRegionUser(b.getCurrentPositionUser());
        }
    }

    @Override
    public synchronized void onStopScan() {
        if(foundDevices.size() <= 0) {
            return;
        }

        Beacon firstOnRegion = foundDevices.get(0);
        double distance = firstOnRegion.getDistance();

        // Find beacons with current distance
        Iterator<Beacon> item = foundDevices.iterator();
        while(item.hasNext()) {
            Beacon tmpItem;

            try {
                // A ConcurrentModificationException from next() skips straight to the next hasNext
                // check.
                tmpItem = item.next();
            } catch(ConcurrentModificationException ex) {
                continue;
            }

            // Worked trace: a beacon added with counter 1 drops to 0 at the next start, and if
            // unseen it is reported as outside at this stop. At the following start its counter is
            // -1 and its last region is outside, so this branch is skipped and the check below
            // removes it.
            if((tmpItem.getCurrentPositionUser() == BeaconRegion.REGION_OUTSIDE || tmpItem.getCounter() <= 0) && tmpItem.getLastRegionUser() != BeaconRegion.REGION_OUTSIDE) {
                // User exit from region
                tmpItem.setCurrentPositionUser(BeaconRegion.REGION_OUTSIDE);
                sendBeacon(tmpItem);
                Tracker.createBeaconWithUUID(tmpItem.getMinor(), tmpItem.getMajor(), tmpItem.getUUID(), tmpItem.getCurrentPositionUser(), context);
                continue;
            }

            if(tmpItem.getCounter() <= 0) {
                // Remove from list if outside region
                item.remove();
                continue;
            }

            // Keeps the nearest beacon with a positive distance; a negative starting distance is
            // replaced by the first entry that reaches this check.
            if((distance > tmpItem.getDistance() && tmpItem.getDistance() > 0) || distance < 0) {
                distance = tmpItem.getDistance();
                firstOnRegion = tmpItem;
            }
        }

        // Only the nearest beacon reports a region change; exits are already reported inside the
        // loop.
        if(firstOnRegion.userPositionIsChange() && firstOnRegion.getCurrentPositionUser() != BeaconRegion.REGION_OUTSIDE) {
            // User on first beacon change region
            sendBeacon(firstOnRegion);
            Tracker.createBeaconWithUUID(firstOnRegion.getMinor(), firstOnRegion.getMajor(), firstOnRegion.getUUID(), firstOnRegion.getCurrentPositionUser(), context);
        }
    }

    private void sendBeacon(Beacon beacon) {
        Log.d(TAG, "Region: " + String.valueOf(beacon.getCurrentPositionUser()));

        if(!checkConfigBeacon(beacon)) {
            return;
        }

        // A GPS fix is preferred with the network provider as fallback; a SecurityException leaves
        // location null.
        Location location = null;
        try {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if(location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException ex) {

        }

        BeaconApiFunction beaconApiFunction = new BeaconApiFunction(context);
        beaconApiFunction.setLocation(location);
        beaconApiFunction.sendBeaconData(beacon);
    }

    /**
     * Linear search that returns the list index of the equal beacon, or -1.
     */
    protected int checkDeviceOnList(Beacon b) {
        for (int i = 0; i < foundDevices.size(); i++) {
            if (b.equals(foundDevices.get(i))) {
                return i;
            }
        }
        return -1;
    }
}
