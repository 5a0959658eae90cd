/*
 * Receives the HTTP status code of a location upload.
 */
package com.ixlera.sdk.tracking;

public interface GeoTrackingCallback {
    void onCompleted(int code);
}
