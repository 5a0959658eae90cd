/*
 * Reports a reset request: success, or error code and texts.
 */
package com.ixlera.sdk.client;

public interface ResetPasswordCallback {

	void onSuccess();

	void onError(int errorCode, String message, String messageText);

}
