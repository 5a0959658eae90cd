/*
 * Holds what a scan learned about one iBeacon: its parsed identity and tx power, the latest rssi,
 * and two region codes. Comparing the region codes tells whether the user crossed a region band
 * since the last scan. Identity is uuid plus major and minor, which equals and hashCode both use,
 * so Beacons can serve as set or map keys across scans.
 */
package com.ixlera.sdk.beacon;

/**
 * One iBeacon as seen by the scanner: its identity (uuid, major, minor), its signal and the region
 * bands the user was in at this and at the last scan.
 */
public class Beacon {
    private String uuid;
    private int major;
    private int minor;
    /**
     * Signed tx power as read from the advertisement's last byte, -128 to 127.
     */
    private int txPower;
    /**
     * 0 is taken by getDistance to mean no measurement.
     */
    private int rssi;
    private String mac;
    private String name;
    private int counter;
    /**
     * Both region codes start at BeaconRegion.REGION_OUTSIDE, so a new Beacon reports no change
     * until one of them is set.
     */
    private int currentPositionUser = BeaconRegion.REGION_OUTSIDE;
    private int lastRegionUser = BeaconRegion.REGION_OUTSIDE;
    private boolean iBeacon;

    /**
     * Metres, from the log-distance path loss model with exponent 2: txPower is the rssi at one
     * metre. -1 when no signal was measured.
     */
    public double getDistance() {
        if (rssi == 0) {
            return -1;
        }
        // E.g. txPower -59 and rssi -65 give 10^(6/20) = 10^0.3, about 2.0 m; an rssi equal to
        // txPower gives exactly 1 m.
        return Math.pow(10, (txPower - rssi) / 20.0);
    }

    public boolean userPositionIsChange() {
        return currentPositionUser != lastRegionUser;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Beacon)) {
            return false;
        }
        Beacon b = (Beacon) o;
        // Signal, name, mac and region codes are ignored, and a beacon with a null uuid is never
        // equal to another.
        return major == b.major && minor == b.minor && uuid != null && uuid.equals(b.uuid);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals; major*65536 keeps major and minor apart, e.g. major 1
        // minor 2 adds 65538, and overflow for large majors just wraps.
        return (uuid == null ? 0 : uuid.hashCode()) * 31 + major * 65536 + minor;
    }

    public boolean isIBeacon() {
        return iBeacon;
    }

    public void setIBeacon(boolean iBeacon) {
        this.iBeacon = iBeacon;
    }

    public String getUUID() {
        return uuid;
    }

    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public int getTxPower() {
        return txPower;
    }

    public void setTxPower(int txPower) {
        this.txPower = txPower;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public int getCurrentPositionUser() {
        return currentPositionUser;
    }

    public void setCurrentPositionUser(int currentPositionUser) {
        this.currentPositionUser = currentPositionUser;
    }

    public int getLastRegionUser() {
        return lastRegionUser;
    }

    public void setLastRegionUser(int lastRegionUser) {
        this.lastRegionUser = lastRegionUser;
    }
}
