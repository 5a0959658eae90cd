package com.ixlera.sdk.client;

import android.content.Context;
import android.os.AsyncTask;

import com.ixlera.sdk.data.SimpleIxleraData;
import com.ixlera.sdk.data.SimpleIxleraObject;
import com.ixlera.sdk.function.IxleraApiFunction;
import com.ixlera.sdk.function.IxleraResponseObject;
import com.ixlera.sdk.http.Request;
import com.ixlera.sdk.http.Response;

/**
 * Logging in Client. This method provides Client Session which is needed for other Ixlera methods.
 */
public class IxleraLogin extends IxleraApiFunction
{
    private static final String FUNCTION_URL = "/client/login";

    public IxleraLogin(Context context)
    {
        super(context);
    }

    /**
     * This method logs user into Ixlera Api. On success the callback receives the Session object which is needed for other client methods.
     * After a successful login the client data is fetched and stored in the session.
     *
     * @param password Password set by user during registration.
     * @param email Email field, provided during registration.
     * @param callback Callback for method result. On success it receives the created ClientSession.
     */
    public void loginUser(String password, String email, final ClientLoginCallback callback) {
        // The request runs on a background thread, and onPostExecute runs on the main thread, so
        // callbacks are always delivered on the main thread.
        new AsyncTask<String,Void,IxleraResponseObject>() {
            @Override
            protected IxleraResponseObject doInBackground(String... params) {
                // This order must match execute(email, password) below, not the method's
                // (password, email) parameter order. Swapping either side sends each value under
                // the other key.
                String email = params[0];
                String password = params[1];
                request.setContentType(Request.TYPE_JSON);
                request.setRequestMethod(Request.METHOD_POST);
                request.addParam("email", email);
                request.addParam("password", password);
                Response response = executeSynchFunction(FUNCTION_URL);
                return new IxleraResponseObject(response, new SimpleIxleraData());
            }

            @Override
            protected void onPostExecute(final IxleraResponseObject responseObject) {
                // Only code 1 with a token counts as success. Every other code is passed unchanged
                // to onError.
                if (responseObject.getCode() == 1 && !responseObject.getData().isEmpty()) {
                    // The session is created and stored from the first data element's value before
                    // the callback runs, so the callback can already use it.
                    final ClientSession session = ClientSession.createSession( ((SimpleIxleraObject)responseObject.getData().get(0)).getValue(), getContext());
                    if (callback != null) {
                        callback.onSuccess(session);
                    }
                    // Client data is fetched only after onSuccess has returned, so the session
                    // given to the callback does not yet hold client data. A failure of this fetch
                    // is ignored and never reaches the login callback.
                    ClientDataFunction dataFunction = new ClientDataFunction(getContext());
                    dataFunction.getUserData(new ClientDataCallback() {
                        @Override
                        public void onSuccess(ClientData clientData) {
                            ClientSession clientSession = ClientSession.getClientSession(getContext());
                            clientSession.setClientData(clientData, getContext());
                        }
                        @Override
                        public void onError(int code, String message, String description) {

                        }
                    });
                }else
                {
                    if (callback != null) {
                        callback.onError(responseObject.getCode(), responseObject.getMessage(), responseObject.getDescription());
                    }
                }
            }
        }.execute(email,password);
    }
}
