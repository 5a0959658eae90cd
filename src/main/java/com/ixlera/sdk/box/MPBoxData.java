/*
 * Parses a box reply into a list of MPBox, taking data as either an array or a single object, and
 * sorts the list when it is read.
 */
package com.ixlera.sdk.box;

import com.ixlera.sdk.data.IxleraData;
import com.ixlera.sdk.http.Response;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MPBoxData implements IxleraData {

	private ArrayList<MPBox> box;

	@Override
	public void buildDataFromResponse(Response response) {
		// The list is reset on each call, so a parse failure still leaves a list holding any boxes
		// added before the error.
		box = new ArrayList<MPBox>();
		try {
			JSONObject jsonObject = new JSONObject(response.getBodyResponse());
			if (jsonObject.get("data") instanceof JSONArray) {
				JSONArray dataArray = jsonObject.getJSONArray("data");
				for (int i=0;i<dataArray.length();i++) {
					box.add(new MPBox(dataArray.getJSONObject(i)));
				}
			} else {
				box.add(new MPBox(jsonObject.getJSONObject("data")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public ArrayList<MPBox> getArrayListObjects() {
		// Sorts in place by MPBox's natural order; buildDataFromResponse must run first or the
		// list is null.
		Collections.sort(box);
		return box;
	}

}
