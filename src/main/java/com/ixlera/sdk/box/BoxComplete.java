/*
 * Reports box results: the list on success, else error code and texts.
 */
package com.ixlera.sdk.box;

import java.util.ArrayList;

public interface BoxComplete {
	void onSuccess(ArrayList<MPBox> boxes);

	void onError(int errorCode, String message, String messageText);

}
