/*
 * Base BLE scan callback that reads a beacon filter from the app's manifest meta-data and checks
 * found beacons against it. Subclasses implement onLeScan and may override the empty onStartScan
 * and onStopScan hooks, which BeaconService calls around each scan.
 */
package com.ixlera.sdk.beacon;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public abstract class IxleraLeScann implements BluetoothAdapter.LeScanCallback {
    protected Context context;
    protected int major = 0;
    protected int minor = 0;
    /**
     * Configured uuids in upper case; null when the package lookup fails, which checkUUID treats
     * as accepting all.
     */
    protected String[] uuid;

    public IxleraLeScann(Context context) {
        this.context = context;
        loadConfiguration();
    }

    protected void loadConfiguration() {
        try {
            ApplicationInfo ai = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
            major = ai.metaData.getInt("beacon_major", 0);
            minor = ai.metaData.getInt("beacon_minor", 0);
            // beacon_uuid is upper-cased and split on commas, e.g. "ab,cd" gives ["AB","CD"]; a
            // missing metaData bundle throws NullPointerException, and the catch resets all three
            // values to accept-all.
            uuid = ai.metaData.getString("beacon_uuid", "").toUpperCase().split(",");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            major = 0;
            minor = 0;
            uuid = new String[0];
        }
    }

    public String[] getUUID() {
        return uuid;
    }

    protected boolean checkUUID(String UUID) {
        // With no uuid list configured, every beacon passes; an empty beacon_uuid splits into [""].
        if(this.uuid == null || this.uuid.length == 0 || (this.uuid.length == 1 && this.uuid[0].isEmpty())) {
            return true;
        }

        for(String u : uuid) {
            // The beacon uuid is upper-cased too, so matching ignores case.
            if(u.equals(UUID.toUpperCase())) {
                return true;
            }
        }
        return false;
    }

    protected boolean checkConfigBeacon(Beacon beacon) {
        if(!checkUUID(beacon.getUUID())) {
            return false;
        }

        // A zero major or minor in the configuration matches any value, e.g. major 5 with minor 0
        // accepts only beacons whose major is 5.
        if (this.major != 0 && this.major != beacon.getMajor()) {
            return false;
        }

        if (this.minor != 0 && this.minor != beacon.getMinor()) {
            return false;
        }

        return true;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void onStartScan() {

    }

    public void onStopScan() {

    }
}
