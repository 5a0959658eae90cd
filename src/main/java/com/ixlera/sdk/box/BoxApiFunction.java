/*
 * Fetches screen blocks, or one block's details, from the server off the main thread and passes
 * the parsed boxes to a BoxComplete callback. Each call builds an AsyncTask whose doInBackground
 * sets up the inherited request, runs it synchronously and wraps the reply with an MPBoxData
 * parser. onPostExecute then picks onSuccess or onError on the main thread.
 */
package com.ixlera.sdk.box;

import android.content.Context;
import android.os.AsyncTask;

import com.ixlera.sdk.function.IxleraApiFunction;
import com.ixlera.sdk.function.IxleraResponseObject;
import com.ixlera.sdk.http.Request;
import com.ixlera.sdk.http.Response;

import java.util.ArrayList;

public class BoxApiFunction extends IxleraApiFunction {

	private BoxComplete callbackObject;
	private static final String boxUrl = "/mobile/screen-blocks";
	private static final String detailBoxUrl = "/mobile/block-details";

	public BoxApiFunction(Context context) {
		super(context);
	}

	public void loadScreenBlocks(BoxComplete callback) {
		this.callbackObject = callback;

		AsyncTask<Void, Void, IxleraResponseObject> boxAsync = new AsyncTask<Void, Void, IxleraResponseObject>() {

			@Override
			protected IxleraResponseObject doInBackground(Void... params) {
				request.setContentType(Request.TYPE_JSON);
				request.setRequestMethod(Request.METHOD_GET);
				// Blocks the worker thread until the reply arrives; MPBoxData is the parser handed
				// over for the body.
				Response response = executeSynchFunction(boxUrl);
				return new IxleraResponseObject(response, new MPBoxData());
			}
			
			@Override
		    protected void onPostExecute(IxleraResponseObject response) {
				if (callbackObject != null) {
					// A code of 1 is the only success value; the data is cast to a list of MPBox
					// to match the MPBoxData parser.
					if (response.getCode() == 1)
						callbackObject.onSuccess((ArrayList<MPBox>)response.getData());
					else
						callbackObject.onError(response.getCode(),response.getMessage(),response.getDescription());
				}
			}
			
		};
		// The three nulls fill the unused Void parameters.
		boxAsync.execute(null,null,null);
    	
	}
	
	public void loadBlocksDetails(String boxUUID, BoxComplete callback) {

		this.callbackObject = callback;

        AsyncTask<String, Void, IxleraResponseObject> boxAsync = new AsyncTask<String, Void, IxleraResponseObject>() {

			@Override
			protected IxleraResponseObject doInBackground(String... params) {

				request.setContentType(Request.TYPE_JSON);
				request.setRequestMethod(Request.METHOD_GET);
				// The block UUID arrives as the single execute argument and is sent as the uuid
				// parameter.
				request.addParam("uuid", params[0]);
				Response response = executeSynchFunction(detailBoxUrl);
				return new IxleraResponseObject(response, new MPBoxData());

			}
			
			@Override
		    protected void onPostExecute(IxleraResponseObject response) {

				if (callbackObject != null) {
					if (response.getCode() == 1)
						callbackObject.onSuccess((ArrayList<MPBox>)response.getData());
					else
						callbackObject.onError(response.getCode(), response.getMessage(), response.getDescription());
				}

			}
			
		};
		boxAsync.execute(boxUUID);
    	
	}

}
