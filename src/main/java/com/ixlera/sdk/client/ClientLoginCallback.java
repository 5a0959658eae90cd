/*
 * Reports a login: the new session, or error code and texts.
 */
package com.ixlera.sdk.client;

public interface ClientLoginCallback {
	void onSuccess(ClientSession clientSession);

	void onError(int errorCode, String message, String messageText);

}
