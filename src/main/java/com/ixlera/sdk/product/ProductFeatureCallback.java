/*
 * Receives product features as key/value objects, or the error status code, message and
 * description.
 */
package com.ixlera.sdk.product;

import com.ixlera.sdk.data.SimpleIxleraObject;

import java.util.ArrayList;

public interface ProductFeatureCallback
{
    void onSuccess(ArrayList<SimpleIxleraObject> productFeatureArrayList);
    void onError(int statusCode,String message, String description);
}
