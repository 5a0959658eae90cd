/*
 * Sends a named client event to the server as an uncached PUT with the user's email attached.
 * sendUserEvent and sendEvent hand the title and event to a SendEvent task. Its doInBackground
 * fills the inherited request with event, title, a params object holding the OS and an email, then
 * runs it synchronously. The email is taken from the client session, then from device_email in the
 * register_gcm preferences, then from the first device account. If all three fail,
 * RegisterGcmFunction's lookup is used instead. The server's response is not read or reported to
 * the caller.
 */
package com.ixlera.sdk.tracking;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.ixlera.sdk.client.ClientData;
import com.ixlera.sdk.client.ClientSession;
import com.ixlera.sdk.function.IxleraApiFunction;
import com.ixlera.sdk.gcm.RegisterGcmFunction;
import com.ixlera.sdk.http.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * sends client events to the server
 */
public class ClientEventTracking extends IxleraApiFunction {

    private static final String functionUrl = "/client/invoke-client-event";

    /**
     * Event names defined for callers; sendEvent itself accepts any string.
     */
    public static final String KEY_SHOW_VIEW_EVENT = "CLIENT_CHANGED_MOBILE_DISPLAY";
    public static final String KEY_LOGIN_MOBILE_EVENT = "CLIENT_LOG_IN_MOBILE";
    public static final String KEY_LOGOUT_MOBILE_EVENT = "CLIENT_LOG_OUT_MOBILE";
    public static final String KEY_ALL_MOBILE_EVENT = "CLIENT_MOBILE_EVENT";

    /**
     * Set event to save json
     * @param title
     * @param event
     * @param context
     */
    public static void sendUserEvent(String title, String event, Context context){
        // Each static call builds its own instance and task for the event.
        ClientEventTracking clientTracking = new ClientEventTracking(context);
        clientTracking.sendEvent(title, event);
    }

    public ClientEventTracking(Context context){
        super(context);

    }

    /**
     * send new event to push
     * @param title
     * @param event
     */
    public void sendEvent(String title, String event) {
        SendEvent sendEvent = new SendEvent();
        sendEvent.title = title;
        sendEvent.event = event;
        // The three nulls fill the Void varargs; the task reads its input from the title and event
        // fields set just above.
        sendEvent.execute(null, null, null);
    }

    /**
     * send new event
     */
    private class SendEvent extends AsyncTask<Void, Void, Void> {

        private String title;
        private String event;

        @Override
        protected Void doInBackground(Void... params) {

            request.setContentType(Request.TYPE_JSON);

            request.setRequestMethod(Request.METHOD_PUT);
            request.setCache(false);

            /**
             * add event to push
             */
            request.addParam("event", event);

            /**
             * add title to push
             */
            request.addParam("title", title);

            /**
             * add variables to push
             */
            JSONObject param = new JSONObject();

            try {
                // If put throws, the params key is left out and the event is still sent.
                param.put("os", "android");
                request.addParam("params", param);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            /**
             * set email
             */
            String email = getUserEmail();
            // A null, empty or whitespace-only email takes the else branch; both branches call the
            // same URL and differ only in where the email comes from.
            if(email != null && !email.trim().equals("")) {
                request.addParam("email", email);

                executeSynchFunction(functionUrl);
            } else {
                /**
                 * create instance for get id email to push
                 */
                RegisterGcmFunction registerGcmFunction = new RegisterGcmFunction(getContext());
                request.addParam("email", registerGcmFunction.getUserEmail());

                executeSynchFunction(functionUrl);
            }

            return null;
        }
    }

    /**
     * get user email
     * @return
     */
    private String getUserEmail(){

        // device_email in this preferences file holds the last session email, so later calls can
        // find it when there is no session.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("register_gcm", Context.MODE_PRIVATE);

        ClientSession clientSession = ClientSession.getClientSession(getContext());

        if(clientSession != null){
            ClientData clientData = clientSession.getClientData();
            if(clientData != null){
                // A non-empty session email is stored as device_email before it is returned.
                if(clientData.getEmail() != null && !clientData.getEmail().equals("")){
                    /**
                     * set device registered email
                     */
                    sharedPreferences.edit().putString("device_email", clientData.getEmail()).commit();

                    return clientData.getEmail();
                }
            }
        }

        // Lookup order is session email, then stored device_email, then the first account; e.g.
        // with no session and nothing stored, a device with one account returns that account's
        // name.
        if(!sharedPreferences.getString("device_email", "").equals("")){
            return sharedPreferences.getString("device_email", "");
        }

        AccountManager accountManager = AccountManager.get(getContext());
        Account account = getAccount(accountManager);

        if (account == null){
            return null;
        }else{
            return account.name;
        }
    }

    /**
     * get email user account
     * @param accountManager
     * @return
     */
    private Account getAccount(AccountManager accountManager) {
        // Returns the first account of this type, or null when the device has none; with several
        // accounts, the one chosen depends on the order AccountManager returns them in.
        Account[] accounts = accountManager.getAccountsByType("com.google");
        Account account;

        if (accounts.length > 0){
            account = accounts[0];
        }else{
            account = null;
        }

        return account;
    }
}
