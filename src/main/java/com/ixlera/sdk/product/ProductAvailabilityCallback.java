package com.ixlera.sdk.product;

import java.util.ArrayList;

/**
 * onCallback gets the parsed list on status 200, possibly empty; any other status goes to onError.
 */
public interface ProductAvailabilityCallback
{
	/**
	 * On callback
	 *
	 * @param availability list of available products
	 */
	void onCallback(ArrayList<ProductAvailability> availability);
	

    /**
     * Whenever the request for combination availability does not return status 200
     * @param exceptionMessage body of the response
     * @param status contains status code provided with response
     */
    void onError(String exceptionMessage, int status);
}
