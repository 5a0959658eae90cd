/*
 * Reports a detected beacon to the check_beacon_region endpoint as a JSON PUT. sendBeaconData
 * first makes sure a push registration id exists. If none is stored, it registers in the
 * background and sends from the completion callback; otherwise it sends at once. The static
 * DEVICE_REGISTERED flag is shared by every instance: 0 means not registered or a failed attempt,
 * 1 means registration is running, 2 means an id was available.
 */
package com.ixlera.sdk.beacon;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.ixlera.sdk.function.IxleraApiFunction;
import com.ixlera.sdk.gcm.RegisterGcmFunction;
import com.ixlera.sdk.gcm.RegisterGcmListener;
import com.ixlera.sdk.gcm.RegisterGcmIxlera;
import com.ixlera.sdk.http.Request;

public class BeaconApiFunction extends IxleraApiFunction {
    private static final String TAG = "BEACON_API_FUNCTION";
    /**
     * While the value is 1, further reports return early, so only the beacon held by the instance
     * that began registration is sent when it finishes.
     */
    private static int DEVICE_REGISTERED = 0;
    private static final String functionUrl = "/beacons/check_beacon_region";

    private Beacon beacon;
    private Location location;

    public BeaconApiFunction(Context context) {
        super(context);
    }

    public void sendBeaconData(Beacon b) {
        beacon = b;
        if (DEVICE_REGISTERED == 1) {
            return;
        }

        RegisterGcmIxlera regGCM = new RegisterGcmIxlera(getContext());
        String regIds = regGCM.getRegIds();
        if (regIds == null || regIds.isEmpty()) {
            DEVICE_REGISTERED = 1;
            regGCM.registerOnBackground(new RegisterGcmListener() {
                @Override
                public void regiterFinish(String regId) {
                    endRegisterFunction(regId);
                }
            });
        } else {
            DEVICE_REGISTERED = 2;
            RegisterGcmFunction regFunction = new RegisterGcmFunction(getContext());
            createRequest(regFunction.getUserEmail(), regIds);
        }
    }

    private void endRegisterFunction(String regIds) {
        Log.d(TAG, String.valueOf(regIds));

        // An empty id resets the flag to 0, so the next beacon report tries registration again.
        if (regIds == null || regIds.isEmpty()) {
            DEVICE_REGISTERED = 0;
            return;
        }

        RegisterGcmFunction regFunction = new RegisterGcmFunction(getContext());

        createRequest(regFunction.getUserEmail(), regIds);
        DEVICE_REGISTERED = 2;
    }
    
    private void createRequest(String email, String regIds) {
        // The request holds the push ids, the beacon identity, its region and rssi, the user email
        // and the platform type.
        request.setCache(false);
        request.setContentType(Request.TYPE_JSON);
        request.setRequestMethod(Request.METHOD_PUT);

        request.addParam("regIds", regIds);
        request.addParam("uuid", beacon.getUUID());
        request.addParam("minor", beacon.getMinor());
        request.addParam("major", beacon.getMajor());
        request.addParam("region", beacon.getCurrentPositionUser());
        request.addParam("email", email);
        request.addParam("type", "android");
        request.addParam("rssi", beacon.getRssi());
        // lat and lng go out only when a location was set; BeaconLeScann passes null when no
        // provider has a fix or the location permission is missing.
        if(location != null) {
            request.addParam("lat", location.getLatitude());
            request.addParam("lng", location.getLongitude());
        }

        executeFunction(functionUrl, null);
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
