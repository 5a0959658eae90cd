/*
 * Base class for SDK calls to the back end. The constructor creates one Request with an
 * Api-Version header and loads the API key and the device's Android ID through the context.
 * Subclasses add parameters to that shared request and then call executeFunction or
 * executeSynchFunction. Both append the key and the device id, set the full URL and hand the
 * request to a new HttpConnection. Failures while loading the key are logged or ignored, so an
 * instance can exist with a null or empty key.
 */
package com.ixlera.sdk.function;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import com.ixlera.sdk.IxleraApiException;
import com.ixlera.sdk.http.HttpConnection;
import com.ixlera.sdk.http.Request;
import com.ixlera.sdk.http.Response;

public abstract class IxleraApiFunction {

    private static final String TAG = "IXLERA_API_FUNCTION";
    private static final String SERVER_URL = "https://api.ixlera.com";

    protected Request request;
    protected String apiKey;
    protected String deviceID;
    private Context context;
    /**
     * Read only when the constructor adds the header, so calling setApiVersion afterwards does not
     * change the header on the existing request.
     */
    private String apiVersion = "2.0.1";

    public IxleraApiFunction(Context context) {
        this.context = context;
        request = new Request();

        request.addHeader("Api-Version", apiVersion);


        // A null context ends in a NullPointerException, which is caught below, leaving apiKey and
        // deviceID null.
        try {
            loadApiKey();
        } catch (IxleraApiException e){
            Log.w(TAG, e.getMessage());
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, e.getMessage());
        } catch (NullPointerException e){
            // missing context or meta-data is ignored
        }
    }

    /**
     * Sends the request asynchronously to the given function url.
     * The listener is not used.
     * @param functionUrl
     * @param listener
     */
    protected void executeFunction(String functionUrl, IxleraApiFunctionListener listener){
        request.addParam("apikey", apiKey);
        request.addParam("device_id", deviceID);
        // The device id is sent under both device_id and deviceId.
        request.addParam("deviceId", deviceID);

        request.setUrl(serverUrl() + functionUrl);
        HttpConnection httpConnection = new HttpConnection(context);
        httpConnection.execute(request);
    }
    /**
     * Sends the request to the given function url.
     * All request are blocking. Method return Response object.
     * @param functionUrl
     * @return
     */
    protected Response executeSynchFunction(String functionUrl){
        request.addParam("apikey", apiKey);
        request.addParam("device_id", deviceID);
        request.addParam("deviceId", deviceID);

        Log.d(TAG, serverUrl() + functionUrl);
        request.setUrl(serverUrl() + functionUrl);
        HttpConnection httpConnection = new HttpConnection(context);
        return httpConnection.executeSynch(request);
    }

    /**
     * The system property ixlera.server, when set, points the SDK at another back end.
     */
    private static String serverUrl() {
        // Read on every call, so setting the property affects later requests without creating the
        // function again.
        return System.getProperty("ixlera.server", SERVER_URL);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    protected Context getContext(){
        return this.context;
    }

    private void loadApiKey() throws IxleraApiException, PackageManager.NameNotFoundException {
        // A stored preference value takes priority; the manifest meta-data is consulted only when
        // it is absent or empty.
        SharedPreferences preferences = context.getSharedPreferences("ixlera_preferences", Context.MODE_PRIVATE);
        apiKey = preferences.getString("apiKey", "");
        if (apiKey == null || apiKey.equals("")) {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // trim removes surrounding whitespace from the manifest value, so a value made only of
            // spaces becomes empty and is rejected below. A missing meta-data bundle or entry
            // raises a NullPointerException, which the constructor catches.
            apiKey = appInfo.metaData.getString("com.humanoitgroup.ixlera.ApiKey").trim();
            if (apiKey == null || apiKey.equals(""))
                throw new IxleraApiException("Ixlera API KEY is incorrect");
        }
        // Reached only when a key was found, so any exception above also leaves deviceID unset.
        deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    protected void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }



}
