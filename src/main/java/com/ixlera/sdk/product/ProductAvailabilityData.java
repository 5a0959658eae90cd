/*
 * Turns an availability response into one ProductAvailability per combination key, keeping only
 * combinations with at least one location of nonzero quantity.
 */
package com.ixlera.sdk.product;

import com.ixlera.sdk.data.IxleraData;
import com.ixlera.sdk.http.Response;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductAvailabilityData implements IxleraData
{
	private ArrayList<ProductAvailability> availability;
	@Override
	public void buildDataFromResponse(Response response)
	{
		availability = new ArrayList<>();
		JSONObject jsonObject;
		try
		{
			jsonObject = new JSONObject(response.getBodyResponse());	
			Iterator<String> keys = jsonObject.keys();
			while(keys.hasNext())
			{
				// Keys have the form "itemIndex size": "A100 42" gives itemIndex A100 and size 42,
				// while "A100" alone leaves size null.
				String key = keys.next();
				ProductAvailability productAvailability = new ProductAvailability();
				JSONArray jsonArray = jsonObject.getJSONArray(key);

                String[] keyParts = key.split(" ");
                
                if(keyParts.length > 1)
                {
                    productAvailability.setSize(keyParts[1]);
                }
                productAvailability.setItemIndex(keyParts[0]);
				for(int i = 0; i < jsonArray.length(); i++)
				{
					JSONObject location = jsonArray.getJSONObject(i);

					int quantity = location.getInt("quantity");
					// Locations with zero quantity or without locationIdent are skipped; negative
					// quantities pass this test.
					if(quantity != 0 && location.has("locationIdent"))
					{
						ProductAvailabilityLocation productAvailabilityLocation = new ProductAvailabilityLocation();
						productAvailabilityLocation.setLocationIdent(location.getInt("locationIdent"));
						productAvailabilityLocation.setQuantity(location.getInt("quantity"));
						// quantityOnWay is required for kept locations; its absence throws and
						// ends parsing.
						productAvailabilityLocation.setQuantityOnWay(location.getInt("quantityOnWay"));
						productAvailability.addAvailableLocation(productAvailabilityLocation);
					}
				}
				// A combination with no kept location is not reported at all.
				if(productAvailability.getAvailableInLocation().size() != 0)
				{
					availability.add(productAvailability);
				}
			}

			
		} catch (JSONException e)
		{
			// Combinations completed before the failure remain in the list.
			e.printStackTrace();
		}
		
	}

	@Override
	public ArrayList<ProductAvailability> getArrayListObjects()
	{
		return availability;
	}
}
