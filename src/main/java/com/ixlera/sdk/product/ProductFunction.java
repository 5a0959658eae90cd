/*
 * Loads a page of products for a category in the background and returns them to a callback. The
 * instance holds paging state (limit, default 10; offset, default 0) and a feature value (default
 * 0). getProducts sends these as parameters with the category id in a cached JSON GET. The
 * response is parsed with ProductData. onPostExecute passes the list to onSuccess when the code is
 * 1, and otherwise passes the code, message and description to onError. Offset is not advanced
 * here, so callers page by calling setOffset between requests.
 */
package com.ixlera.sdk.product;

import android.content.Context;
import android.os.AsyncTask;

import com.ixlera.sdk.function.IxleraApiFunction;
import com.ixlera.sdk.function.IxleraResponseObject;
import com.ixlera.sdk.http.Request;
import com.ixlera.sdk.http.Response;

import java.util.ArrayList;

public class ProductFunction extends IxleraApiFunction {

    public static final String functionUrl = "/product/list-products";

    private int limit = 10;
    private int offset = 0;
    private int feature = 0;

    public ProductFunction(Context context) {
        super(context);
    }

    /**
     * call api as asynch
     * @param callback pass result when it's ready
     */
    public void getProducts(final ProductCallback callback, int categoryId) {

        AsyncTask<Integer, Void, IxleraResponseObject> async = new AsyncTask<Integer, Void, IxleraResponseObject>() {
            @Override
            protected IxleraResponseObject doInBackground(Integer... params) {

                // The category id arrives as the task's only argument, from execute(categoryId)
                // below.
                int category = params[0];

                request.addParam("CategoryId", category);
                // feature, limit and offset are read on the background thread when the task runs,
                // so setters must be called before getProducts.
                request.addParam("feature", feature);
                request.addParam("limit", limit);
                request.addParam("offset", offset);

                request.setContentType(Request.TYPE_JSON);
                request.setCache(true);
                request.setRequestMethod(Request.METHOD_GET);

                Response response = executeSynchFunction(functionUrl);

                return new IxleraResponseObject(response, new ProductData());
            }

            @Override
            protected void onPostExecute(IxleraResponseObject ixleraResponse) {
                if(callback != null){
                    if(ixleraResponse.getCode() == 1){
                        // The raw ArrayList cast leaves the element type to whatever ProductData
                        // builds.
                        callback.onSuccess((ArrayList) ixleraResponse.getData());
                    }else{
                        callback.onError(ixleraResponse.getCode(), ixleraResponse.getMessage(), ixleraResponse.getDescription());
                    }
                }
            }
        };
        async.execute(categoryId);
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getFeature() {
        return feature;
    }

    public void setFeature(int feature) {
        this.feature = feature;
    }
}
