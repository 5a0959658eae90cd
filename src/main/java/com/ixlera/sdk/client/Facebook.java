/*
 * Logs a client in with a Facebook access token and the app id from the manifest, then sets up the
 * local session. The constructor reads the id once. login posts both values and takes the first
 * SimpleIxleraObject value as the login token. It then creates the session, reports it, and starts
 * a ClientDataFunction fetch that saves the profile into the session.
 */
package com.ixlera.sdk.client;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;

import com.ixlera.sdk.data.SimpleIxleraData;
import com.ixlera.sdk.data.SimpleIxleraObject;
import com.ixlera.sdk.function.IxleraApiFunction;
import com.ixlera.sdk.function.IxleraResponseObject;
import com.ixlera.sdk.http.Request;
import com.ixlera.sdk.http.Response;

public class Facebook extends IxleraApiFunction {

    private static final String functionUrl = "/client/login/facebook";
    /**
     * Stays empty when the package info cannot be read.
     */
    private String appId = "";

    public Facebook(Context context) {
        super(context);
        ApplicationInfo app;
        try {
            app = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            // The id is read from the application's meta-data under the Facebook SDK key and
            // trimmed.
            this.appId = bundle.getString("com.facebook.sdk.ApplicationId").trim();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


    }

    public void login(final ClientLoginCallback callback, String facebookToken) {
        AsyncTask<String, Void, IxleraResponseObject> facebookLoginAsync = new AsyncTask<String, Void, IxleraResponseObject>() {

            @Override
            protected IxleraResponseObject doInBackground(String... params) {

                String accessToken = params[0];

                request.setRequestMethod(Request.METHOD_POST);
                request.setContentType(Request.TYPE_JSON);
                request.setCache(false);
                request.addParam("appid", appId);
                request.addParam("accesstoken", accessToken);
                Response response = executeSynchFunction(functionUrl);
                return new IxleraResponseObject(response, new SimpleIxleraData());
            }

            @Override
            protected void onPostExecute(IxleraResponseObject responseObject) {
                if (callback != null) {
                    // Success needs code 1 and at least one data item to read the token from.
                    if (responseObject.getCode() == 1 && !responseObject.getData().isEmpty()) {
                        // The value of the first SimpleIxleraObject is the login token to
                        // persist.
                        ClientSession clientSession = ClientSession.createSession(((SimpleIxleraObject) responseObject.getData().get(0)).getValue(), getContext());
                        // onSuccess runs before the profile fetch below finishes, so the session's
                        // getClientData may still be null at that point.
                        if (callback != null)
                            callback.onSuccess(clientSession);

                        // The profile fetch starts only after the caller has been told of the
                        // login; its result is stored in the session.
                        ClientDataFunction clientDataFunction = new ClientDataFunction(getContext());
                        clientDataFunction.getUserData(new ClientDataCallback() {
                            @Override
                            public void onSuccess(ClientData data) {
                                ClientSession clientSession = ClientSession.getClientSession(getContext());
                                clientSession.setClientData(data, getContext());
                            }

                            // Profile load errors are ignored, because the login has already been
                            // reported as successful.
                            @Override
                            public void onError(int errorCode, String message, String messageText) {

                            }
                        });
                    } else {

                        if (callback != null)
                            callback.onError(responseObject.getCode(), responseObject.getMessage(), responseObject.getDescription());

                    }
                }
            }
        };

        facebookLoginAsync.execute(facebookToken);

    }

}
