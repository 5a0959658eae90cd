/*
 * Turns an HTTP response from the location-profile request into a list of Location objects.
 * buildDataFromResponse must run before getArrayListObjects, which hands out the list it built,
 * and createOneObject maps one JSON element onto one Location. LocationFunction.getLocationAsync
 * runs it on its worker thread and passes the list to a LocationCallback.
 */
package com.ixlera.sdk.location;

import android.util.Log;

import com.ixlera.sdk.data.Location;
import com.ixlera.sdk.data.IxleraData;
import com.ixlera.sdk.http.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationData implements IxleraData
{
	/**
	 * Null until buildDataFromResponse runs; each run replaces it with a new list.
	 */
	private ArrayList<Location> locations;
	private static final String TAG = "LocationData";
	/**
	 * Method that build objects data from Http response and puts that data into arraylist of locations.
	 * @param response retrieved from http request
	 */
	@Override
	public void buildDataFromResponse(Response response)
	{
		// Created before any check, so a non-200 code, a status other than "ok" or unparsable JSON
		// all yield an empty list rather than null.
		locations = new ArrayList<>();
		if(response.getResponseCode() == 200)
		{
			JSONObject responseJson;
			try
			{
				responseJson = new JSONObject(response.getBodyResponse());
				if(responseJson.getString("status").equals("ok"))
				{
					JSONArray locationsJson = responseJson.getJSONArray("location");
					for(int i = 0; i < locationsJson.length(); i++)
					{
						locations.add(createOneObject(locationsJson.getJSONObject(i)));
					}
				}
			}
			catch (JSONException e)
			{
				// Locations added before the failing element stay in the list; the rest are
				// dropped.
				Log.w(TAG, e.getMessage());
			}
		}
	}
	/**
	 * Method that creates object of Location using given JSON object.
	 * @param jsonLocation JSON object that contains data describing Location.
	 * @return Location object created
	 * @throws JSONException
	 */
	private Location createOneObject(JSONObject jsonLocation) throws JSONException
	{
		Location location = new Location();
		// Each of these keys is required: a missing one throws JSONException, which ends the whole
		// loop in buildDataFromResponse.
		location.setAddress(jsonLocation.getString("address"));
		location.setCity(jsonLocation.getString("city"));
		location.setName(jsonLocation.getString("name"));
		location.setPostalCode(jsonLocation.getString("postal_code"));
		location.setDescription(jsonLocation.getString("description"));
		location.setPhoneNumber(jsonLocation.getString("phone"));
		location.setEmail(jsonLocation.getString("email"));
		location.setLat(jsonLocation.getDouble("lat"));
		location.setLng(jsonLocation.getDouble("lng"));
		location.setWebsite(jsonLocation.getString("website"));
		location.setState(jsonLocation.getString("state"));
		location.setOpenSaturdayFrom(jsonLocation.getString("open_saturday_from"));
		location.setOpenSaturdayTo(jsonLocation.getString("open_saturday_to"));
		location.setOpenSundayFrom(jsonLocation.getString("open_sunday_from"));
		location.setOpenSundayTo(jsonLocation.getString("open_sunday_to"));
		location.setOpenWorkDaysFrom(jsonLocation.getString("open_workdays_from"));
		location.setOpenWorkDaysTo(jsonLocation.getString("open_workdays_to"));
		// locationIdent is optional and read as a string; "17" becomes 17, while a value that is
		// not an integer becomes 0.
		if(jsonLocation.has("locationIdent"))
		{
			try
			{
				location.setLocationIdent(Integer.parseInt(jsonLocation.getString("locationIdent")));
			}
			catch (NumberFormatException e)
			{
				location.setLocationIdent(0);
			}
		}
		return location;
	}
	@Override
	public ArrayList<Location> getArrayListObjects()
	{
		return locations;
	}
}
