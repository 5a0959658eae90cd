/*
 * Reports a registration: success, or error code and texts.
 */
package com.ixlera.sdk.client;

public interface RegisterCallback {

	void onSuccess();

	void onError(int errorCode, String message, String messageText);
}
