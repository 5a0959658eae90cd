/*
 * Receives the parsed product list, or the error code, message and description.
 */
package com.ixlera.sdk.product;

import java.util.ArrayList;

public interface ProductCallback
{
    void onSuccess(ArrayList<Product> productArrayList);

    void onError(int code, String message, String description);
}
