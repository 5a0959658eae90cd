/*
 * Turns a response body into a flat list of key/value pairs. The body's "data" member is read
 * either as a JSON object, where each property becomes one pair, or as an array of objects with
 * "name" and "value" members. buildDataFromResponse must run before getArrayListObjects, which
 * returns the list it built. A JSON error is printed and leaves only the pairs read so far.
 */
package com.ixlera.sdk.data;

import com.ixlera.sdk.http.Response;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimpleIxleraData implements IxleraData{

    /**
     * Null until the first build, then replaced by a new list on each build.
     */
    private ArrayList<SimpleIxleraObject> data;

    @Override
    public void buildDataFromResponse(Response response) {
        this.data = new ArrayList<SimpleIxleraObject>();

        try {
            JSONObject object = new JSONObject(response.getBodyResponse());

            // get throws JSONException when "data" is absent; the catch below then leaves an empty
            // list.
            if(object.get("data") instanceof JSONObject) {
                JSONObject data = object.getJSONObject("data");
                Iterator<String> keys = data.keys();

                while (keys.hasNext()) {
                    String key = keys.next();
                    SimpleIxleraObject simpleIxleraObject = new SimpleIxleraObject();
                    simpleIxleraObject.setKey(key);
                    // Non-string values are stored in their string form, so a value of 5 becomes
                    // "5".
                    simpleIxleraObject.setValue(String.valueOf(data.get(key)));
                    this.data.add(simpleIxleraObject);
                }
            } else {
                // Any "data" that is not an object comes here, including a plain string or number,
                // in which case getJSONArray throws into the catch below.
                JSONArray jsonArray = object.getJSONArray("data");
                JSONObject jsonObject;
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    SimpleIxleraObject simpleIxleraObject = new SimpleIxleraObject();
                    simpleIxleraObject.setKey(jsonObject.getString("name"));
                    simpleIxleraObject.setValue(String.valueOf(jsonObject.getString("value")));
                    this.data.add(simpleIxleraObject);
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public ArrayList<SimpleIxleraObject> getArrayListObjects() {
        return this.data;
    }
}
