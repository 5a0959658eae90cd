/*
 * Reports a password change: success, or error code and texts.
 */
package com.ixlera.sdk.client;

public interface ChangePasswordCallback {

	void onSuccess();

	void onError(int errorCode, String message, String messageText);

}
