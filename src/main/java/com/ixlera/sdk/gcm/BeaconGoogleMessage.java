/*
 * Reports a beacon notification's status to the back end as a PUT with a JSON body holding the
 * status and the hint history id. Callers set the hint history id and one of the STATUS constants,
 * then call sendMessageStatus, which sends asynchronously with no listener. The OPEN_TYPE
 * constants describe how a tapped notification opens, and ReadMessageService compares them with
 * the "openType" extra.
 */
package com.ixlera.sdk.gcm;

import android.content.Context;

import com.ixlera.sdk.function.IxleraApiFunction;
import com.ixlera.sdk.http.Request;

/**
 * Beacon message sender class
 * BeaconGoogleMessage for receivers statuses
 */
public class BeaconGoogleMessage extends IxleraApiFunction {

	/**
	 * Beacon notification message type
	 */
	public static final int     BEACON_MESSAGE           = 1;

	/**
	 * Status values sent to the server as they stand: showed on arrival, reading on tap, canceled
	 * on dismissal.
	 */
	public static final String STATUS_CANCELED          = "canceled";
	public static final String STATUS_SHOWED            = "showed";
	public static final String STATUS_READING           = "reading";

	/**
	 * Display text in application
	 */
	public static final int     OPEN_TYPE_URL_IN_APP     = 1;
	/**
	 * Open URl in browser
	 */
	public static final int     OPEN_TYPE_URL_IN_BROWSER = 2;
	/**
	 * Swith to application
	 */
	public static final int     OPEN_TYPE_APPLICATION    = 3;
	
	private String              hintHistoryId;
	private String status;

	private static final String functionUrl = "/beacons/set_notification_status";

	public BeaconGoogleMessage(Context context) { super(context); }

	/**
	 * The parameters are taken from the fields at call time, so both setters must run first; any
	 * field left unset is passed to the request as null.
	 */
	public void sendMessageStatus() {
		request.setCache(false);
		request.addParam("status", this.status);
		request.addParam("hintHistoryId", this.hintHistoryId);
		request.setContentType(Request.TYPE_JSON);
		request.setRequestMethod(Request.METHOD_PUT);
		request.setCache(false);
		executeFunction(functionUrl, null);
	}

	public void setHintHistoryId(String hintHistoryId) { this.hintHistoryId = hintHistoryId; }

	public void setStatus(String status) { this.status = status; }

}
