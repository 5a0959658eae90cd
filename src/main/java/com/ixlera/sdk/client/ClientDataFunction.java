/*
 * Loads and updates the logged-in client's profile through the server's /client/ path. getUserData
 * reads the login token from ClientSession and fetches in the background. On success it saves the
 * first parsed ClientData into the session and its stored preferences, then calls back.
 * updateUserData sends the editable fields plus a JSON object of custom pairs with PATCH to the
 * same path and returns the server's parsed copy without touching the session. Both parse with
 * CreateClientData and treat code 1 with a non-empty list as success.
 */
package com.ixlera.sdk.client;

import android.content.Context;
import android.os.AsyncTask;

import com.ixlera.sdk.function.IxleraApiFunction;
import com.ixlera.sdk.function.IxleraResponseObject;
import com.ixlera.sdk.http.Request;
import com.ixlera.sdk.http.Response;
import com.ixlera.sdk.http.IxleraValuePair;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientDataFunction extends IxleraApiFunction {

    /**
     * Both the read and the update use this path; only the request method tells them apart.
     */
    public static final String getClientDataUrl = "/client/";

    public ClientDataFunction(Context context) {
        super(context);
    }

    public void getUserData(final ClientDataCallback callback) {

        AsyncTask<Void, Void, IxleraResponseObject> getUserDataAsync = new AsyncTask<Void, Void, IxleraResponseObject>() {

            @Override
            protected IxleraResponseObject doInBackground(Void... params) {

                // getClientSession returns null when no token is stored; the empty token is then
                // refused by the server.
                ClientSession clientSession = ClientSession.getClientSession(getContext());
                // Delegates to the synchronous overload, which may block here because this runs on
                // the worker thread.
                return getUserData(clientSession != null ? clientSession.getLoginToken() : "");
            }

            @Override
            protected void onPostExecute(IxleraResponseObject response) {
                if (callback != null) {
                    // An empty list means no client could be parsed, so the result goes to onError
                    // even with code 1.
                    if (response.getCode() == 1 && !response.getData().isEmpty()) {
                        ArrayList<ClientData> clientData = (ArrayList<ClientData>) response.getData();
                        ClientSession clientSession = ClientSession.getClientSession(getContext());
                        // Only the first client is kept; CreateClientData adds at most one.
                        clientSession.setClientData(clientData.get(0), getContext());
                        callback.onSuccess(clientData.get(0));

                    } else {
                        callback.onError(response.getCode(), response.getMessage(), response.getDescription());
                    }
                }
            }
        };

        // The nulls fill the unused Void parameters.
        getUserDataAsync.execute(null, null, null);

    }

    /**
     * Runs on the calling thread and blocks until executeSynchFunction returns; the callback
     * variant calls it from a worker thread.
     */
    public IxleraResponseObject getUserData(String clientToken) {

        request.setContentType(Request.TYPE_JSON);
        request.setRequestMethod(Request.METHOD_GET);
        request.addParam("token", clientToken);
        Response response = executeSynchFunction(getClientDataUrl);
        return new IxleraResponseObject(response, new CreateClientData());
    }

    public void updateUserData(ClientData clientData, final ClientDataCallback callback) {
        AsyncTask<ClientData, Void, IxleraResponseObject> updateUserDataAsync = new AsyncTask<ClientData, Void, IxleraResponseObject>() {

            @Override
            protected IxleraResponseObject doInBackground(ClientData... clientData) {
                ClientData data = clientData[0];

                request.setContentType(Request.TYPE_JSON);
                request.setRequestMethod(Request.METHOD_PATCH);

                request.addParam("firstname", data.getFirstname());
                request.addParam("lastname",data.getLastname());
                request.addParam("address", data.getAddress());
                request.addParam("zipcode", data.getZipCode());
                request.addParam("city", data.getCity());

                // Custom pairs are folded into one JSON object; a later pair with the same name
                // replaces an earlier one, since put overwrites.
                JSONObject customData = new JSONObject();

                Iterator<IxleraValuePair> dataClient = data.getCustomDataIterator();
                while (dataClient.hasNext()) {
                    IxleraValuePair p = dataClient.next();
                    try {
                        customData.put(p.getName(), p.getValue());
                    } catch (JSONException e) {
                        // A pair that JSONObject rejects is printed and left out; the rest are
                        // still sent.
                        e.printStackTrace();
                    }
                }

                request.addParam("customData", customData);

                ClientSession clientSession = ClientSession.getClientSession(getContext());
                // With no stored session, the empty token is sent.
                request.addParam("token", clientSession != null ? clientSession.getLoginToken() : "");

                Response response = executeSynchFunction(getClientDataUrl);
                return new IxleraResponseObject(response, new CreateClientData());

            }

            @Override
            protected void onPostExecute(IxleraResponseObject response) {

                if (callback != null) {
                    if (response.getCode() == 1 && !response.getData().isEmpty()) {
                        ArrayList<ClientData> clientData = (ArrayList<ClientData>) response.getData();
                        // Unlike getUserData, the returned client is not saved into ClientSession.
                        callback.onSuccess(clientData.get(0));

                    } else {
                        callback.onError(response.getCode(), response.getMessage(), response.getDescription());
                    }
                }

            }

        };
        updateUserDataAsync.execute(clientData);

    }

}
