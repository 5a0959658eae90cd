/*
 * Parses a response body of the form {"data":[...]} into Category objects, one per array element;
 * CategoryFunction wraps it in IxleraResponseObject.
 */
package com.ixlera.sdk.product;

import com.ixlera.sdk.data.IxleraData;
import com.ixlera.sdk.http.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryData implements IxleraData
{
	private ArrayList<Category> category;
	
	@Override
	public void buildDataFromResponse(Response response)
	{
		// Replaced on each call; bad JSON leaves it empty or holding the categories parsed before
		// the failure.
		category = new ArrayList<>();
		
		try
		{
			JSONObject responseJson = new JSONObject(response.getBodyResponse());
			
			JSONArray data = responseJson.getJSONArray("data");
			
			for(int i = 0 ; i < data.length(); i++)
			{
				category.add(new Category(data.getJSONObject(i)));
			}
			
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		
	}

	@Override
	public ArrayList<Category> getArrayListObjects()
	{
		return category;
	}
}
