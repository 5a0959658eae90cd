/*
 * Walks the advertisement's length-type-data structures in order and returns a Beacon filled from
 * the first one that carries the iBeacon layout; every other structure is skipped.
 */
package com.ixlera.sdk.beacon;

/**
 * Reads an iBeacon from a BLE advertisement: a manufacturer specific record (type 0xFF) whose data
 * after the two-byte company id starts 0x02 0x15, then the 16-byte proximity uuid, major and minor
 * (big-endian) and the signed tx power.
 */
public class IBeaconRecordParser {

    private static final int TYPE_MANUFACTURER = 0xFF;
    /**
     * Bytes after the type byte: 2 company id, 2 prefix, 16 uuid, 2 major, 2 minor, 1 tx power.
     */
    private static final int IBEACON_LENGTH = 25;

    /**
     * Never null: a record with no iBeacon data gives a Beacon whose isIBeacon() is false.
     */
    public static Beacon scanRecord(byte[] record) {
        Beacon beacon = new Beacon();
        int i = 0;
        // A zero length byte ends the record, as does running out of bytes before a type byte.
        while (record != null && i + 1 < record.length && record[i] != 0) {
            int length = record[i] & 0xFF;
            int data = i + 2;
            // The bounds test is evaluated before the prefix bytes are read, so a short record is
            // never indexed past its end.
            if ((record[i + 1] & 0xFF) == TYPE_MANUFACTURER && length >= IBEACON_LENGTH + 1
                    && data + IBEACON_LENGTH <= record.length
                    && record[data + 2] == 0x02 && record[data + 3] == 0x15) {
                StringBuilder uuid = new StringBuilder();
                for (int b = 0; b < 16; b++) {
                    // Dashes before bytes 4, 6, 8 and 10 give the 8-4-4-4-12 uuid layout in
                    // upper-case hex.
                    if (b == 4 || b == 6 || b == 8 || b == 10) {
                        uuid.append('-');
                    }
                    uuid.append(String.format("%02X", record[data + 4 + b] & 0xFF));
                }
                beacon.setUUID(uuid.toString());
                beacon.setMajor(((record[data + 20] & 0xFF) << 8) | (record[data + 21] & 0xFF));
                beacon.setMinor(((record[data + 22] & 0xFF) << 8) | (record[data + 23] & 0xFF));
                beacon.setTxPower(record[data + 24]);
                beacon.setIBeacon(true);
                return beacon;
            }
            // length counts the type byte and the data but not itself, so a structure of length 2
            // at index 0 moves i to 3.
            i += length + 1;
        }
        return beacon;
    }
}
