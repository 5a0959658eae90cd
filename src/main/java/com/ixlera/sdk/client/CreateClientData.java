/*
 * Parses a client reply's data object into a single ClientData and copies each customData entry
 * into it as a string key–value pair.
 */
package com.ixlera.sdk.client;

import com.ixlera.sdk.data.IxleraData;
import com.ixlera.sdk.http.Response;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateClientData implements IxleraData {

    private ArrayList<ClientData> clientData;

    @Override
    public void buildDataFromResponse(Response response) {
        // A new list is made on each call; the client is added only after all parsing succeeds, so
        // any JSONException leaves the list empty.
        clientData = new ArrayList<ClientData>();
        try {
            JSONObject jsonObject = new JSONObject(response.getBodyResponse());
            JSONObject data = jsonObject.getJSONObject("data");

            ClientData clientObject = new ClientData(data);
            // customData may be an array of objects or a single object; any other type, or none, is
            // ignored.
            if (data.opt("customData") instanceof JSONArray) {
                JSONArray cArray = data.getJSONArray("customData");
                for (int i=0;i<cArray.length();i++) {
                    JSONObject row = cArray.getJSONObject(i);
                    buildCustomData(clientObject,row);
                }
            } else if (data.opt("customData") instanceof JSONObject) {
                buildCustomData(clientObject, data.getJSONObject("customData"));
            }
            clientData.add(clientObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void buildCustomData(ClientData clientObject, JSONObject jsonObject) throws JSONException {
        // Every key of the object becomes one custom pair; values go through String.valueOf, so
        // the number 5 becomes "5" and a nested object becomes its JSON text.
        Iterator<?> keys = jsonObject.keys();
        while( keys.hasNext() ) {
            String key = (String)keys.next();
            clientObject.addDataToCustom(key, String.valueOf(jsonObject.get(key)));
            System.out.println(key + ": " + String.valueOf(jsonObject.get(key)));
        }
    }

    @Override
    public ArrayList<ClientData> getArrayListObjects() {
        // Null until buildDataFromResponse has run.
        return clientData;
    }
}
