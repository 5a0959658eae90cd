/*
 * Tells the server to end the stored session, then clears it locally, and calls the optional
 * callback either way.
 */
package com.ixlera.sdk.client;

import android.content.Context;
import android.os.AsyncTask;

import com.ixlera.sdk.function.IxleraApiFunction;
import com.ixlera.sdk.http.Request;

public class LogoutFunction extends IxleraApiFunction {

	private static final String functionUrl = "/client/logout";
	
	public LogoutFunction(Context context) {
		super(context);
	}
	
	public void logout(LogoutCallback logoutCallback) {
		AsyncTask<LogoutCallback, Void, Void> logoutAsync = new AsyncTask<LogoutCallback, Void, Void>() {

			// The callback is set on the worker thread and read in onPostExecute; AsyncTask makes
			// the write visible there.
			LogoutCallback callback;

			@Override
			protected Void doInBackground(LogoutCallback... params) {

				callback = params[0];

				request.setCache(false);
				request.setContentType(Request.TYPE_JSON);
				ClientSession clientSession = ClientSession.getClientSession(getContext());

				// With no session, nothing is sent and no method is set, but the callback still
				// fires.
				if (clientSession != null) {

					request.addParam("token", clientSession.getLoginToken());
					request.setRequestMethod(Request.METHOD_POST);
					// The reply is ignored; the local session is destroyed whatever the outcome.
					executeSynchFunction(functionUrl);
					ClientSession.destroySession(getContext());
				}

				return null;
			}

			@Override
		    protected void onPostExecute(Void result) {
				if (callback != null)
					callback.onCallback();
			}
	    };
		logoutAsync.execute(logoutCallback);

	}
}
