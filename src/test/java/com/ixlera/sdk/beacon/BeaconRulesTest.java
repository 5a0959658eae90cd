/*
 * Checks the beacon job's rules directly on IBeaconRecordParser, Beacon, BeaconRegion and
 * BeaconLeScann, without running the service. iBeaconRecord builds an advertisement that
 * PushAndBeaconJobsTest reuses, with major, minor and txPower written into fixed places. The
 * scanner tests call onStartScan and onStopScan by hand to step through scan cycles, and read
 * checkDeviceOnList, which gives -1 once a beacon is no longer listed.
 */
package com.ixlera.sdk.beacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;

import com.ixlera.sdk.SdkTest;

import org.junit.Assert;
import org.junit.Test;

/** The rules the beacon job rests on: the record parser, distance, region bands, counter, filters. */
public class BeaconRulesTest extends SdkTest {

    /** An advertisement: flags, then Apple's manufacturer record with an iBeacon. */
    public static byte[] iBeaconRecord(int major, int minor, int txPower) {
        // major and minor are written high byte first, two bytes each, followed by txPower as a
        // signed byte, so only the low 16 bits of major and minor survive.
        byte[] r = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15,
                (byte) 0xE2, (byte) 0xC5, 0x6D, (byte) 0xB5, (byte) 0xDF, (byte) 0xFB, 0x48, (byte) 0xD2,
                (byte) 0xB0, 0x60, (byte) 0xD0, (byte) 0xF5, (byte) 0xA7, 0x10, (byte) 0x96, (byte) 0xE0,
                (byte) (major >> 8), (byte) major, (byte) (minor >> 8), (byte) minor, (byte) txPower, 0};
        return r;
    }

    @Test
    public void parsesAnIBeaconRecordAndEstimatesItsDistance() {
        // A minor of 65535 checks that the two bytes are read as unsigned rather than as -1.
        Beacon b = IBeaconRecordParser.scanRecord(iBeaconRecord(0x1234, 65535, -59));
        Assert.assertTrue(b.isIBeacon());
        Assert.assertEquals("E2C56DB5-DFFB-48D2-B060-D0F5A71096E0", b.getUUID());
        Assert.assertEquals(0x1234, b.getMajor());
        Assert.assertEquals(65535, b.getMinor());
        Assert.assertEquals(-59, b.getTxPower());

        // When rssi equals txPower the distance is 1 m, and 20 dB weaker gives 10 m.
        b.setRssi(-59);
        Assert.assertEquals(1.0, b.getDistance(), 0.001);
        b.setRssi(-79);
        Assert.assertEquals(10.0, b.getDistance(), 0.001);
    }

    @Test
    public void otherRecordsAreNoIBeacon() {
        byte[] eddystone = {0x03, 0x03, (byte) 0xAA, (byte) 0xFE, 0x05, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x01};
        // Neither a different short record nor an empty array counts as an iBeacon, and neither
        // throws.
        Assert.assertFalse(IBeaconRecordParser.scanRecord(eddystone).isIBeacon());
        Assert.assertFalse(IBeaconRecordParser.scanRecord(new byte[0]).isIBeacon());
    }

    @Test
    public void regionBandsAtTheirEdges() {
        // The edges are: up to 1.5 inclusive is close, above that up to 15 inclusive is average,
        // just above 15 is far, and 250 is outside.
        Assert.assertEquals(BeaconRegion.REGION_CLOSE, BeaconRegion.gerUserRegion(0));
        Assert.assertEquals(BeaconRegion.REGION_CLOSE, BeaconRegion.gerUserRegion(1.5));
        Assert.assertEquals(BeaconRegion.REGION_AVERAGE, BeaconRegion.gerUserRegion(1.51));
        Assert.assertEquals(BeaconRegion.REGION_AVERAGE, BeaconRegion.gerUserRegion(15));
        Assert.assertEquals(BeaconRegion.REGION_FAR, BeaconRegion.gerUserRegion(15.01));
        Assert.assertEquals(BeaconRegion.REGION_OUTSIDE, BeaconRegion.gerUserRegion(250));
    }

    @Test
    public void aBeaconMissedForTwoCyclesIsDropped() {
        BeaconLeScann scann = new BeaconLeScann(app);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        byte[] record = iBeaconRecord(1, 1, -59);
        Beacon beacon = IBeaconRecordParser.scanRecord(record);
        scann.onStartScan();
        scann.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:01"), -59, record);
        scann.onStopScan();
        // Heard in the cycle, so it is listed with 0.
        Assert.assertEquals(0, scann.checkDeviceOnList(beacon));
        scann.onStartScan();
        scann.onStopScan();
        // After one cycle without a sighting it is still listed.
        Assert.assertEquals(0, scann.checkDeviceOnList(beacon));
        scann.onStartScan();
        scann.onStopScan();
        // After a second empty cycle it is dropped.
        Assert.assertEquals(-1, scann.checkDeviceOnList(beacon));
    }

    @Test
    public void aSightingDuringTheCyclesEndWaitsForIt() throws Exception {
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        Thread[] sighting = new Thread[1];
        // checkConfigBeacon is overridden to fire a sighting from another thread exactly while a
        // REGION_OUTSIDE check is made, and it returns false so nothing is sent.
        BeaconLeScann scann = new BeaconLeScann(app) {
            @Override
            protected boolean checkConfigBeacon(Beacon beacon) {
                if (beacon.getCurrentPositionUser() != BeaconRegion.REGION_OUTSIDE) {
                    return false;
                }
                // The Bluetooth stack reports another beacon while the exit is being reported
                sighting[0] = new Thread(() -> onLeScan(adapter.getRemoteDevice("00:11:22:33:44:02"), -59, iBeaconRecord(1, 2, -59)));
                sighting[0].start();
                try {
                    // The join has a timeout, so if onLeScan has to wait for the cycle's end, this
                    // thread gives up after 300 ms instead of hanging.
                    sighting[0].join(300);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                return false;
            }
        };
        scann.onStartScan();
        scann.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:01"), -59, iBeaconRecord(1, 1, -59));
        scann.onStopScan();
        // Ending this empty second cycle must reach checkConfigBeacon with REGION_OUTSIDE, or
        // sighting[0] stays null and the later join fails.
        scann.onStartScan();
        // onStopScan runs on its own thread, so a hang shows as a failed assertion after 5 s
        // instead of a stuck test.
        Thread cycleEnd = new Thread(scann::onStopScan);
        cycleEnd.start();
        cycleEnd.join(5000);
        Assert.assertFalse("the cycle's end never returned", cycleEnd.isAlive());
        sighting[0].join(5000);
        // The beacon heard during the cycle's end is kept, and checkDeviceOnList gives 1 for it
        // rather than -1.
        Assert.assertEquals(1, scann.checkDeviceOnList(IBeaconRecordParser.scanRecord(iBeaconRecord(1, 2, -59))));
    }

    @Test
    public void configuredUuidMajorAndMinorFilterBeacons() {
        Beacon beacon = IBeaconRecordParser.scanRecord(iBeaconRecord(7, 9, -59));
        BeaconLeScann scann = new BeaconLeScann(app);
        // With no beacon_uuid, major or minor in the meta-data, every beacon passes.
        Assert.assertTrue(scann.checkConfigBeacon(beacon));
        // The UUIDs form a comma list, and the record's UUID is given in lower case yet still
        // matches.
        metaData().putString("beacon_uuid", "f7826da6-4fa2-4e98-8024-bc5b71e0893e," + beacon.getUUID().toLowerCase());
        metaData().putInt("beacon_major", 7);
        // loadConfiguration is called after each change to read the meta-data again.
        scann.loadConfiguration();
        Assert.assertTrue(scann.checkConfigBeacon(beacon));
        metaData().putInt("beacon_minor", 8);
        scann.loadConfiguration();
        Assert.assertFalse(scann.checkConfigBeacon(beacon));
        // The major of 6 differs from the beacon's 7, so the beacon is rejected.
        metaData().putInt("beacon_minor", 0);
        metaData().putInt("beacon_major", 6);
        scann.loadConfiguration();
        Assert.assertFalse(scann.checkConfigBeacon(beacon));
    }
}
