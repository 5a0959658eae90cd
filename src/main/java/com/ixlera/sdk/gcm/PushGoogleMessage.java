/*
 * Reports a push message's status to the back end as a PUT with a JSON body holding the status and
 * "message_id". Callers set the message id and one of the STATUS constants, then call
 * sendMessageStatus, which sends asynchronously without a listener. It differs from
 * BeaconGoogleMessage only in its endpoint and the name of its id parameter.
 */
package com.ixlera.sdk.gcm;

import android.content.Context;

import com.ixlera.sdk.function.IxleraApiFunction;
import com.ixlera.sdk.http.Request;

/**
 * Push message sender class
 */
public class PushGoogleMessage extends IxleraApiFunction {
	
	/**
	 * Push notification message type
	 */
	public static final int    PUSH_MESSAGE   = 2;
	
	private String              messageId;
	private String              status;
	
	private static final String functionUrl    = "/push_message/change_status";

	public static final String STATUS_CANCELED = "canceled";
	public static final String STATUS_SHOWED   = "showed";
	public static final String STATUS_READING  = "reading";

	public PushGoogleMessage(Context context) { super(context); }

	/**
	 * The fields are read at call time, so setMessageId and setStatus must run before this.
	 */
	public void sendMessageStatus() {
		request.setCache(false);
		request.addParam("status", this.status);
		request.addParam("message_id", this.messageId);
		request.setCache(false);
		request.setContentType(Request.TYPE_JSON);
		request.setRequestMethod(Request.METHOD_PUT);
		executeFunction(functionUrl, null);
	}

	public void setMessageId(String messageId) { this.messageId = messageId; }

	public void setStatus(String status) { this.status = status; }
}
