/*
 * Keeps the logged-in client's token and profile as one cached instance for the whole process,
 * backed by a private preferences file. getClientSession returns the cached instance or rebuilds
 * it from the stored token and profile fields. It returns null when no non-blank token is stored.
 * createSession stores a new token, setClientData saves the profile fields, and destroySession
 * wipes both before starting a server logout.
 */
package com.ixlera.sdk.client;

import android.content.Context;
import android.content.SharedPreferences;

public class ClientSession {

    private String loginToken;
    private ClientData clientData;

    public String getLoginToken() {
        return loginToken;
    }

    /**
     * Once set, later getClientSession calls return this without reading preferences again.
     */
    private static ClientSession clientSessionInstance;

    private static final String SESSION_PREFERENCES_NAME = "ixlera_client_session";
    private static final String LOGIN_TOKEN_KEY = "login_token";

    private static final String CLIENT_FIRSTNAME = "firstname";
    /**
     * The last name is stored under this key.
     */
    private static final String CLIENT_SECONDNAME = "familyname";
    private static final String CLIENT_ADDRESS = "address";
    private static final String CLIENT_ZIPCODE = "zipcode";
    private static final String CLIENT_CITY = "city";
    private static final String CLIENT_EMAIL = "email";

    private ClientSession(String loginToken){
        this.loginToken = loginToken;
    }

    public static ClientSession getClientSession(Context context) {

        if (clientSessionInstance != null) {
            return clientSessionInstance;
        } else {

            SharedPreferences shp = context.getSharedPreferences(SESSION_PREFERENCES_NAME, Context.MODE_PRIVATE);
            // The token is trimmed, so a blank token counts as absent.
            String token = shp.getString(LOGIN_TOKEN_KEY, "").trim();
            if (!token.equals("")) {
                clientSessionInstance = new ClientSession(token);
                // Profile fields missing from preferences load as empty strings.
                clientSessionInstance.clientData = new ClientData();
                clientSessionInstance.clientData.setAddress(shp.getString(CLIENT_ADDRESS, ""));
                clientSessionInstance.clientData.setCity(shp.getString(CLIENT_CITY, ""));
                clientSessionInstance.clientData.setEmail(shp.getString(CLIENT_EMAIL, ""));
                clientSessionInstance.clientData.setFirstname(shp.getString(CLIENT_FIRSTNAME, ""));
                clientSessionInstance.clientData.setLastname(shp.getString(CLIENT_SECONDNAME, ""));
                clientSessionInstance.clientData.setZipCode(shp.getString(CLIENT_ZIPCODE, ""));
                return clientSessionInstance;
            } else {
                return null;
            }
        }
    }

    public static ClientSession createSession(String loginToken, Context context) {

        // Only the exact empty string is refused; nothing is stored, and any cached instance is
        // kept.
        if (loginToken.equals("")) {
            return null;
        } else {
            SharedPreferences shp = context.getSharedPreferences(SESSION_PREFERENCES_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = shp.edit();
            editor.putString(LOGIN_TOKEN_KEY, loginToken);
            // commit writes synchronously, so the token is on disk before the instance is
            // returned.
            editor.commit();
            // The new instance has no ClientData until setClientData is called.
            clientSessionInstance = new ClientSession(loginToken);
        }

        return clientSessionInstance;
    }

    public ClientData getClientData() {
        return this.clientData;
    }

    public void setClientData(ClientData clientData, Context context) {

        this.clientData = clientData;
        SharedPreferences shp = context.getSharedPreferences(SESSION_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = shp.edit();
        edit.putString(CLIENT_CITY, clientData.getCity());
        edit.putString(CLIENT_FIRSTNAME, clientData.getFirstname());
        edit.putString(CLIENT_SECONDNAME, clientData.getLastname());
        edit.putString(CLIENT_ZIPCODE, clientData.getZipCode());
        edit.putString(CLIENT_ADDRESS, clientData.getAddress());
        edit.putString(CLIENT_EMAIL, clientData.getEmail());
        edit.commit();

    }

    public static void destroySession(Context context) {
        clientSessionInstance = null;
        SharedPreferences shp = context.getSharedPreferences(SESSION_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // The cached instance and token are cleared first, so the logout started below finds no
        // session; this stops LogoutFunction, which calls destroySession itself, from starting
        // logouts again and again.
        shp.edit().putString(LOGIN_TOKEN_KEY, "").commit();
        // clear removes every key in the file, the profile fields included.
        shp.edit().clear().commit();

        LogoutFunction logoutFunction = new LogoutFunction(context);
        logoutFunction.logout(null);

    }

}
