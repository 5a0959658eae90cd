/*
 * Sends an email address and a message with PUT to the notification-subscription endpoint and
 * reports the outcome, with no data, to a NoDataApiCallback. Both strings pass through execute as
 * arguments and are set on the inherited request in the background. The reply is wrapped without a
 * parser, so only its code and messages are read.
 */
package com.ixlera.sdk.client;

import android.content.Context;
import android.os.AsyncTask;

import com.ixlera.sdk.NoDataApiCallback;
import com.ixlera.sdk.function.IxleraApiFunction;
import com.ixlera.sdk.function.IxleraResponseObject;
import com.ixlera.sdk.http.Request;
import com.ixlera.sdk.http.Response;

public class ClientNotificationFunction extends IxleraApiFunction {

    private static final String functionUrl = "/client/subscribe-notification";

    public ClientNotificationFunction(Context context) {
        super(context);
    }

    public void sendNotification(String email, String message, final NoDataApiCallback callback) {
        AsyncTask<String, Void, IxleraResponseObject> notificationAsync = new AsyncTask<String, Void, IxleraResponseObject>() {

            @Override
            protected IxleraResponseObject doInBackground(String... params) {
                // Index 0 is the email and index 1 the message, matching execute(email, message);
                // these locals shadow the method's parameters.
                String message = params[1];
                String email = params[0];
                request.addParam("email", email);
                request.addParam("message", message);
                request.setContentType(Request.TYPE_JSON);
                request.setRequestMethod(Request.METHOD_PUT);
                Response response = executeSynchFunction(functionUrl);
                return new IxleraResponseObject(response, null);
            }

            @Override
            protected void onPostExecute(IxleraResponseObject response) {
                if (callback != null) {
                    // Code 1 is the only success value.
                    if (response.getCode() == 1) {
                        callback.onSuccess();
                    } else {
                        callback.onError(response.getCode(), response.getMessage(), response.getDescription());
                    }
                }
            }

        };
        notificationAsync.execute(email,message);

    }

}
