package com.ixlera.sdk.location;

import com.ixlera.sdk.data.Location;

import java.util.ArrayList;

/**
 * Receives LocationData's list; a non-200 code or bad JSON gives an empty list, not null.
 */
public interface LocationCallback
{
	/**
	 * Delivers arraylist of locations
	 * @param locations
	 */
	void onCompleted(ArrayList<Location> locations);
}
