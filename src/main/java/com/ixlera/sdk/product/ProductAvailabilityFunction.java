/*
 * Requests availability for one product on a background task and reports the outcome through
 * ProductAvailabilityCallback on the main thread. doInBackground configures the inherited request,
 * sends it and parses a 200 response with ProductAvailabilityData; any other code yields null,
 * which onPostExecute turns into onError.
 */
package com.ixlera.sdk.product;

import android.content.Context;
import android.os.AsyncTask;

import com.ixlera.sdk.function.IxleraApiFunction;
import com.ixlera.sdk.http.Request;
import com.ixlera.sdk.http.Response;

import java.util.ArrayList;

public class ProductAvailabilityFunction extends IxleraApiFunction
{
	private static final String functionUrl = "/product/combination-location-avail-ident";
	
	public ProductAvailabilityFunction(Context context)
	{
		super(context);
	}
	
	/**
	 * Asynchronously retrieves list of available locations for the product specified by itemIndex
	 * @param itemIndex of product to retrieve availability information
	 * @param size of product to retrieve availability information
	 * @param callback for data retrieved from server
	 */
	public void getAsyncAvailability(String itemIndex, String size, final ProductAvailabilityCallback callback)
	{
		new AsyncTask<String, Void, ArrayList<ProductAvailability>>()
		{
			// Kept on the task so onPostExecute can pass the body and code of a failed response to
			// onError.
			private Response response;

			@Override
			protected ArrayList<ProductAvailability> doInBackground(String... params)
			{
				request.addParam("itemIndex", params[0]);
				request.setContentType(Request.TYPE_JSON);
				request.setRequestMethod(Request.METHOD_PUT);
				if(params[1] != null)
				{
					// Size is sent only when non-null, e.g. getAsyncAvailability("A100", null, cb)
					// filters by item index alone.
					request.addParam("Size",params[1]);
				}
				
				response = executeSynchFunction(functionUrl);
				if(response.getResponseCode() == 200)
				{
					ProductAvailabilityData productAvailabilityData = new ProductAvailabilityData();
					productAvailabilityData.buildDataFromResponse(response);
					return productAvailabilityData.getArrayListObjects();
				}
				else
				{
					return null;
				}
			}
			@Override
			protected void onPostExecute(ArrayList<ProductAvailability> productAvailability)
			{				
				if(productAvailability != null)
				{
					// callback is used without a null check, so it must be non-null; a 200
					// response with an unparsable body or no stock arrives here as an empty list.
					callback.onCallback(productAvailability);
				}
				else
				{
                    callback.onError(response.getBodyResponse(), response.getResponseCode());
				}
			}
		}.execute(itemIndex, size);
	}
}
