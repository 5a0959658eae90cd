/*
 * Parses the body of the items-based location response into Location objects, used by
 * LocationFunction.getLocations through IxleraResponseObject. Each element of data.items is built
 * by the Location JSON constructor, then createLocation overlays any opening hours it finds. The
 * response code is not checked here.
 */
package com.ixlera.sdk.location;

import com.ixlera.sdk.data.Location;
import com.ixlera.sdk.data.IxleraData;
import com.ixlera.sdk.http.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewLocationData implements IxleraData
{
    private ArrayList<Location> locations;

    @Override
    public void buildDataFromResponse(Response response)
    {
        // A fresh list per call; on bad JSON it stays empty or holds the items parsed before the
        // failure.
        locations = new ArrayList<>();
        JSONObject responseJsonObject;
        JSONArray responseJson;
        try
        {
            responseJsonObject = new JSONObject(response.getBodyResponse());
            // Expects a body shaped like {"data":{"items":[...]}}; a missing data or items key
            // throws and leaves the list empty.
            responseJson = responseJsonObject.getJSONObject("data").getJSONArray("items");
            for(int i = 0; i < responseJson.length(); i++)
            {
                createLocation(responseJson.getJSONObject(i));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public ArrayList<Location> getArrayListObjects()
    {
        return locations;
    }

    private void createLocation(JSONObject location) throws JSONException
    {
        Location locationObject = new Location(location);
        // Every level of openHours is optional: a missing day or from/to key leaves whatever the
        // Location constructor set, and present ones override it, e.g.
        // {"saturday":{"from":"09:00"}} sets only the Saturday opening time.
        if(location.has("openHours"))
        {
            JSONObject openHours = location.getJSONObject("openHours");
            if(openHours.has("weekday"))
            {
                JSONObject weekday = openHours.getJSONObject("weekday");
                if(weekday.has("from"))
                {
                    locationObject.setOpenWorkDaysFrom(weekday.getString("from"));
                }
                if(weekday.has("to"))
                {
                    locationObject.setOpenWorkDaysTo(weekday.getString("to"));
                }
            }
            if(openHours.has("saturday"))
            {
                JSONObject saturday = openHours.getJSONObject("saturday");
                if(saturday.has("from"))
                {
                    locationObject.setOpenSaturdayFrom(saturday.getString("from"));
                }
                if(saturday.has("to"))
                {
                    locationObject.setOpenSaturdayTo(saturday.getString("to"));
                }
            }
            if(openHours.has("sunday"))
            {
                JSONObject sunday = openHours.getJSONObject("sunday");
                if(sunday.has("from"))
                {
                    locationObject.setOpenSundayFrom(sunday.getString("from"));
                }
                if(sunday.has("to"))
                {
                    locationObject.setOpenSundayTo(sunday.getString("to"));
                }
            }
        }
        // Added only after all overrides; a JSONException inside openHours skips this item and
        // ends the loop in buildDataFromResponse.
        locations.add(locationObject);
    }
}
