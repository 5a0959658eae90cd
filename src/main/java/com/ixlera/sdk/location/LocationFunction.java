package com.ixlera.sdk.location;

import android.content.Context;
import android.os.AsyncTask;

import com.ixlera.sdk.data.Location;
import com.ixlera.sdk.function.IxleraApiFunction;
import com.ixlera.sdk.function.IxleraResponseObject;
import com.ixlera.sdk.http.Request;
import com.ixlera.sdk.http.Response;

import java.util.ArrayList;

/**
 * Wraps the location requests; limit and offset are shared by both and must be set through the
 * setters before calling.
 */
public class LocationFunction extends IxleraApiFunction
{
	/**
	 * Cloud Function URL
	 */
	private static final String functionUrl = "/location";
	private static final String TAG = "LOCATION_FUNCTION";
	private LocationCallback locationCallback;
	private int currentPage = 1;
	private int offset = 0;
	private int limit = 20;
	public LocationFunction(Context context)
	{
		super(context);
	}
	
	/**
	 * Fetches from "/location" with the current limit and offset; the callback runs on the main
	 * thread after the worker finishes.
	 */
	public void getLocations(final NewApiLocationCallback newApiLocationCallback)
	{
		request.setCache(true);
		request.setContentType(Request.TYPE_JSON);
		request.setRequestMethod(Request.METHOD_GET);
		request.addParam("limit", limit);
		request.addParam("offset", offset);
		new AsyncTask<Void, Void, IxleraResponseObject>()
		{

			@Override
			protected IxleraResponseObject doInBackground(Void... params)
			{
				// Blocking call on the worker thread; IxleraResponseObject parses the body with
				// NewLocationData.
				Response response = executeSynchFunction(functionUrl);
				return new IxleraResponseObject(response, new NewLocationData());
			}

			@Override
			protected void onPostExecute(IxleraResponseObject response)
			{
				if(newApiLocationCallback != null)
				{
					// code 1 means success
					if(response.getCode() == 1)
					{
						// The cast relies on NewLocationData producing an ArrayList of Location.
						newApiLocationCallback.onSuccess((ArrayList<Location>) response.getData());
					}
					else
					{
						newApiLocationCallback.onError(response.getCode(),response.getMessage(), response.getDescription());
					}
				}
			}
		}.execute(null,null,null);
	}
	/**
	 * Request method that is asyncronous. It requests for locations in network near given geographical location using given callback.
	 *
	 * @param lat Latitude degree
	 * @param lng Longitude degree
	 * @param locationCallback Callback that will deliver results
	 */
	public void getLocationAsync(double lat, double lng, final LocationCallback locationCallback)
	{
		// Kept in a field too; each task delivers its result to the callback of its own call.
		this.locationCallback = locationCallback;
		request.setCache(true);
		request.setContentType(Request.TYPE_JSON);
		request.setRequestMethod(Request.METHOD_PUT);
		request.addParam("lat", lat);
		request.addParam("lng", lng);
		request.addParam("limit", limit);
		request.addParam("offset", offset);
		request.addParam("profile_ID", 16);
		new AsyncTask<Void, Void, ArrayList<Location>>()
		{
			@Override
			protected ArrayList<Location> doInBackground(Void... params)
			{
				// The result is never null here, because LocationData starts from an empty list.
				Response response = executeSynchFunction("/get_location_profile");
				LocationData locationData = new LocationData();
				locationData.buildDataFromResponse(response);
				return locationData.getArrayListObjects();
			}
			@Override
			protected void onPostExecute(ArrayList<Location> result)
			{
				if(locationCallback != null)
					locationCallback.onCompleted(result);
			}
		}.execute(null,null,null);
	}

	public int getCurrentPage()
	{
		return currentPage;
	}

	public int getOffset()
	{
		return offset;
	}

	/**
	 * Read when the next request is built, not by requests already started.
	 */
	public void setOffset(int offset)
	{
		this.offset = offset;
	}

	public int getLimit()
	{
		return limit;
	}

	/**
	 * Read when the next request is built, not by requests already started.
	 */
	public void setLimit(int limit)
	{
		this.limit = limit;
	}
}
