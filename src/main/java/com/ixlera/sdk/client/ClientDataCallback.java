/*
 * Reports client data loads: the data, or error code and texts.
 */
package com.ixlera.sdk.client;

public interface ClientDataCallback {

	void onSuccess(ClientData data);

	void onError(int errorCode, String message, String messageText);

}
