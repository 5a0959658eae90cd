/*
 * Parses {"data":[...]} into Product objects, one per element.
 */
package com.ixlera.sdk.product;

import com.ixlera.sdk.data.IxleraData;
import com.ixlera.sdk.http.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductData implements IxleraData
{

	/**
	 * Created once per instance and never cleared, so calling buildDataFromResponse twice appends
	 * the second response's products to the first.
	 */
	private ArrayList<Product> products = new ArrayList<>();

	@Override
	public void buildDataFromResponse(Response response)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(response.getBodyResponse());

			JSONArray products = jsonObject.getJSONArray("data");

			for(int i = 0 ; i < products.length(); i++)
			{
				this.products.add(new Product(products.getJSONObject(i)));
			}

		} catch (JSONException e)
		{
			// Products parsed before the failure stay in the list.
			e.printStackTrace();
		}


	}

	@Override
	public ArrayList<Product> getArrayListObjects()
	{
		return products;
	}
	
	
	
	
}
