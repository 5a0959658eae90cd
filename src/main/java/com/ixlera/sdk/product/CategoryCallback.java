/*
 * Receives the parsed category list, or the error code, message and description.
 */
package com.ixlera.sdk.product;

import java.util.ArrayList;

public interface CategoryCallback
{
	void onSuccess(ArrayList<Category> categoryArrayList);
	void onError(int statusCode, String textMsg, String description);
}
