/*
 * Posts a new password together with the session's login token and reports plain success or
 * failure to a ChangePasswordCallback. The token and password travel as execute arguments and are
 * set as JSON parameters on the inherited request in the background. The result carries no data
 * because no parser is given.
 */
package com.ixlera.sdk.client;

import android.content.Context;
import android.os.AsyncTask;

import com.ixlera.sdk.function.IxleraApiFunction;
import com.ixlera.sdk.function.IxleraResponseObject;
import com.ixlera.sdk.http.Request;
import com.ixlera.sdk.http.Response;

public class ChangePassword extends IxleraApiFunction {

    private static final String FUNCTION_URL = "/client/changepassword";

    public ChangePassword(Context context) {
        super(context);
    }

    public void sendChangePassword(ClientSession session, String newPassword, ChangePasswordCallback callback) {
        AsyncTask<String, Void, IxleraResponseObject> changePasswordAsync = new AsyncTask<String, Void, IxleraResponseObject>() {

            @Override
            protected IxleraResponseObject doInBackground(String... params) {
                // The argument order matches the execute call: token first, then the new password.
                String loginToken = params[0];
                String password = params[1];
                request.setContentType(Request.TYPE_JSON);
                request.setRequestMethod(Request.METHOD_POST);
                request.addParam("token", loginToken);
                request.addParam("password", password);
                Response response = executeSynchFunction(FUNCTION_URL);
                // With a null parser, only the code and messages of the reply are used.
                return new IxleraResponseObject(response, null);
            }

            @Override
            protected void onPostExecute(IxleraResponseObject response) {
                if (callback != null) {
                    if (response.getCode() == 1) {
                        callback.onSuccess();
                    } else {
                        callback.onError(response.getCode(), response.getMessage(), response.getDescription());
                    }
                }
            }
        };

        // The token is read here on the caller thread, so session must not be null.
        changePasswordAsync.execute(session.getLoginToken(), newPassword);

    }

}
