/*
 * Callbacks from HttpConnection.onPostExecute for code 200, for no network at construction, and
 * for any other code.
 */
package com.ixlera.sdk.http;

public interface HttpConnectionListener {
	public void successLoadData(Response response);
	public void noConnection();
	public void errorLoadData(Response response);
}
