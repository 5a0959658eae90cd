/*
 * Asks the server to start a password reset for an email and reports the result, with no data, to
 * a ResetPasswordCallback.
 */
package com.ixlera.sdk.client;

import android.content.Context;
import android.os.AsyncTask;

import com.ixlera.sdk.function.IxleraApiFunction;
import com.ixlera.sdk.function.IxleraResponseObject;
import com.ixlera.sdk.http.Request;
import com.ixlera.sdk.http.Response;

public class ResetPassword extends IxleraApiFunction {

	private static final String FUNCTION_URL = "/client/requestreset";

	public ResetPassword(Context context) {
		super(context);
	}
	
	public void resetPasswordRequest(String email, final ResetPasswordCallback callback) {
		new AsyncRequest(callback).execute(email);
	}

	/**
	 * A non-static inner class, so it uses the enclosing object's request and
	 * executeSynchFunction; the callback comes in through the constructor.
	 */
	private class AsyncRequest extends AsyncTask<String, Void, IxleraResponseObject> {

		private ResetPasswordCallback callback;

		public AsyncRequest(ResetPasswordCallback callback) {
			this.callback = callback;
		}

		@Override
		protected IxleraResponseObject doInBackground(String... params) {
			request.setContentType(Request.TYPE_JSON);
			request.setRequestMethod(Request.METHOD_POST);
			request.addParam("email", params[0]);
			Response response = executeSynchFunction(FUNCTION_URL);
			// With no parser, only the code and messages of the reply are used.
			return new IxleraResponseObject(response, null);
		}

		@Override
		protected void onPostExecute(IxleraResponseObject response) {
			if (callback != null) {
				// Code 1 is the only success value.
				if (response.getCode() == 1) {
					callback.onSuccess();
				} else {
					callback.onError(response.getCode(), response.getMessage(), response.getDescription());
				}
			}
		}
	}
}
