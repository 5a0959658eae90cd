package com.ixlera.sdk.client;

/**
 * Called on the main thread when logout finishes, whether or not a request was sent.
 */
public interface LogoutCallback {

	void onCallback();
}
