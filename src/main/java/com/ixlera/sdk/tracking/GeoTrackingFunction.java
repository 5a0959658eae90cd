/*
 * Uploads one location, with the user's email, to the server. setAsyncPosition fills the inherited
 * request in a background task as a cached JSON PUT with email, lat and lng. It runs the request
 * and passes the HTTP status code to the callback on the main thread. The email comes from the
 * client session when it has one, otherwise from the first device account, otherwise it is null.
 */
package com.ixlera.sdk.tracking;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.ixlera.sdk.client.ClientSession;
import com.ixlera.sdk.function.IxleraApiFunction;
import com.ixlera.sdk.http.Request;
import com.ixlera.sdk.http.Response;

/**
 * collect position received from gps and send it to server
 */
public class GeoTrackingFunction extends IxleraApiFunction {

    private static final String TAG = "GEO_TRACKING_FUNCTION";

    private static final String functionUrl = "/geolocation/save";

    public GeoTrackingFunction(Context context) {
        super(context);
    }

    public void setAsyncPosition(final GeoTrackingCallback callback, final Location location) {

        AsyncTask<Void, Void, Integer> async = new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                Log.d(TAG,  "Get promotions");

                request.setCache(true);
                request.setContentType(Request.TYPE_JSON);
                request.setRequestMethod(Request.METHOD_PUT);
                request.addParam("email", getUserEmail());
                request.addParam("lat", location.getLatitude());
                request.addParam("lng", location.getLongitude());

                Response response = executeSynchFunction(functionUrl);


                // The status code is returned unchanged; the callback decides what counts as
                // success, and GeoTrackingService treats only 200 that way.
                return response.getResponseCode();
            }

            @Override
            protected void onPostExecute(Integer response) {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        };
        // The task takes no input; the location comes from the captured final parameter.
        async.execute(null, null, null);
    }

    private String getUserEmail() {

        String userEmail = null;

        ClientSession clientSession = ClientSession.getClientSession(getContext());
        if (clientSession != null) {

            userEmail = clientSession.getClientData().getEmail();

            // A null or empty session email falls through to the device account.
            if (userEmail != null && !userEmail.equals("")) {
                return userEmail;
            }
        }

        AccountManager accountManager = AccountManager.get(getContext());
        Account account = getAccount(accountManager);

        if (account == null) {
            return null;
        } else {
            userEmail = account.name;
        }
        return userEmail;
    }

    private Account getAccount(AccountManager accountManager) {
        // First account of this type, or null when there is none.
        Account[] accounts = accountManager.getAccountsByType("com.google");
        Account account;

        if (accounts.length > 0) {
            account = accounts[0];
        } else {
            account = null;
        }

        return account;
    }
}
