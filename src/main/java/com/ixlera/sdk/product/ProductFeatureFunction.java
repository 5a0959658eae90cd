/*
 * Fetches the feature list for one product on a background thread and hands it to a callback on
 * the main thread. getAsyncProductFeature passes the product id into an AsyncTask. Its
 * doInBackground sets the inherited request to a cached JSON GET, adds the id as ProductId and
 * runs it synchronously against the feature endpoint. The response is wrapped with a
 * SimpleIxleraData parser, and onPostExecute sends it to onSuccess or onError by its code.
 */
package com.ixlera.sdk.product;

import android.content.Context;
import android.os.AsyncTask;

import com.ixlera.sdk.data.SimpleIxleraData;
import com.ixlera.sdk.function.IxleraApiFunction;
import com.ixlera.sdk.function.IxleraResponseObject;
import com.ixlera.sdk.http.Request;
import com.ixlera.sdk.http.Response;

import java.util.ArrayList;

public class ProductFeatureFunction extends IxleraApiFunction {

    private static final String functionUrl = "/product/product-feature";

    public ProductFeatureFunction(Context context) {
        super(context);

    }

    /**
     * call api as asynch
     * @param callback pass result when it's ready
     */
    public void getAsyncProductFeature(int productId, final ProductFeatureCallback callback) {

        AsyncTask<Integer, Void, IxleraResponseObject> async = new AsyncTask<Integer, Void, IxleraResponseObject>() {
            @Override
            protected IxleraResponseObject doInBackground(Integer... params) {

                request.setCache(true);
                request.setContentType(Request.TYPE_JSON);
                request.setRequestMethod(Request.METHOD_GET);

                request.addParam("ProductId", params[0]);

                Response response = executeSynchFunction(functionUrl);

                return new IxleraResponseObject(response, new SimpleIxleraData());
            }

            @Override
            protected void onPostExecute(IxleraResponseObject ixleraObject) {
                if(callback != null){
                    // Code 1 is the only success value; any other code goes to onError with the
                    // wrapped response's message and description.
                    if(ixleraObject.getCode() == 1){
                        // The cast is to a raw ArrayList, so the element type is whatever
                        // SimpleIxleraData builds.
                        callback.onSuccess((ArrayList) ixleraObject.getData());
                    }else{
                        callback.onError(ixleraObject.getCode(), ixleraObject.getMessage(), ixleraObject.getDescription());
                    }
                }
            }
        };
        // The product id is the task's single argument and is read back as params[0] in
        // doInBackground.
        async.execute(productId);
    }

}
