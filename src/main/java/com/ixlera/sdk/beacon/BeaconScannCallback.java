/*
 * Empty subclass of the platform BLE scan callback, overriding nothing.
 */
package com.ixlera.sdk.beacon;

import android.bluetooth.le.ScanCallback;

public class BeaconScannCallback extends ScanCallback {
    public BeaconScannCallback() {

    }
}
