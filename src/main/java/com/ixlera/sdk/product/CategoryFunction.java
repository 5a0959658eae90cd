package com.ixlera.sdk.product;

import android.content.Context;
import android.os.AsyncTask;

import com.ixlera.sdk.function.IxleraApiFunction;
import com.ixlera.sdk.function.IxleraResponseObject;
import com.ixlera.sdk.http.Request;
import com.ixlera.sdk.http.Response;

import java.util.ArrayList;

/**
 * Loads categories from "/product/category-children"; parentId -1 sends no ParentId, any other
 * value is sent as is.
 */
public class CategoryFunction extends IxleraApiFunction
{
	private static final String functionUrl = "/product/category-children";
	
	public CategoryFunction(Context context)
	{
		super(context);
	}
	
	/**
	 * Method that asynchronously retrieves list of all categories available on server.
	 * @param callback to pass data retrieved from server.
	 */
	public void getAllCategories(CategoryCallback callback)
	{
		// -1 is the value that leaves out the ParentId parameter.
		new LoadCategories(callback).execute(-1);
	}
	
	/**
	 * Method that asynchronously retrieves list of all categories directly below main root category
	 * @param callback to pass data retrieved from server.
	 */
	public void getCategories(CategoryCallback callback)
	{
		new LoadCategories(callback).execute(0);
	}
	
	/**
	 * Method that asynchronously retrieves list of all categories directly below the parent category specified
	 * @param parentId of category which is subcategory of categories that are to be retrieved 
	 * @param callback to pass data retrieved from server.
	 */
	public void getCategories(int parentId, CategoryCallback callback)
	{
		// A parentId of -1 behaves like getAllCategories, since -1 is never sent.
		new LoadCategories(callback).execute(parentId);
	}
	
	@SuppressWarnings("unused")
	private class LoadCategories extends AsyncTask<Integer, Void, IxleraResponseObject>
	{
		
		private CategoryCallback callback;
		
		public LoadCategories(CategoryCallback callback)
		{
			this.callback = callback;
		}
		
		
		@Override
		protected IxleraResponseObject doInBackground(Integer... params)
		{
			int parentId = params[0];
			
			request.setCache(true);
			request.setContentType(Request.TYPE_JSON);
			// -1 is the only value that omits ParentId; 0 is sent like any other id.
			if(parentId != -1)
				request.addParam("ParentId",parentId);
			request.setRequestMethod(Request.METHOD_GET);
			Response response = executeSynchFunction(functionUrl);
			return new IxleraResponseObject(response, new CategoryData());
		}
		@Override
		protected void onPostExecute(IxleraResponseObject response)
		{
			if(callback != null)
			{
				// code 1 means success
				if(response.getCode() == 1)
				{
					// The cast relies on CategoryData producing an ArrayList of Category.
					callback.onSuccess((ArrayList<Category>) response.getData());
				}
				else
				{
					callback.onError(response.getCode(),response.getMessage(), response.getDescription());
				}
			}
		}
	}
}
