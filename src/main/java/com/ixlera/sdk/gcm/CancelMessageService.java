/*
 * Runs when a notification is dismissed. It reads the message id and type from the intent, sends a
 * canceled status through BeaconGoogleMessage or PushGoogleMessage, records a cancel event with
 * Tracker, and then stops itself. GcmIntentService builds these intents, putting the server id
 * under "message_id" and the tracking id under "messageId"; both are read here. An unknown type or
 * a missing or empty id produces no request, but the service still stops.
 */
package com.ixlera.sdk.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.ixlera.sdk.tracking.Tracker;

public class CancelMessageService extends Service{

	/**
	 * Beacon notification event type
	 */
	public static final int BEACON_MESSAGE = 1;
	/**
	 * Push notification event type
	 */
	public static final int PUSH_MESSAGE = 2;

	private static final String TAG = "CANCEL_MESSAGE_SERVICE";

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent == null){
			// A null intent, which the system may deliver when restarting the service, returns at
			// once without calling stopSelf.
			return super.onStartCommand(intent, flags, startId);
		}
		String messageId = intent.getStringExtra("message_id");
		Log.d(TAG, String.valueOf(messageId));
		if(messageId != null && !messageId.equals("")){
			int messageType = intent.getIntExtra("message_type", 0);
            Log.d(TAG,String.valueOf(messageType));
			switch (messageType) {
			case BEACON_MESSAGE:
				cancelBeaconNotification(messageId, intent);
                // Tracking uses the "messageId" extra, while the status request above uses
                // "message_id".
                Tracker.trackBeaconMessage(intent.getStringExtra("messageId"), intent.getStringExtra("title"),
                        intent.getStringExtra("message"), Tracker.BEACON_NOTIFICATION_CANCEL, null, getApplicationContext());
				break;
			case PUSH_MESSAGE:
				cancelPushMessage(messageId, intent);
                Tracker.trackPushMessage(intent.getStringExtra("messageId"), intent.getStringExtra("title"),
                        intent.getStringExtra("message"), Tracker.PUSH_MESSAGE_CANCEL, null, getApplicationContext());
				break;
			}
		}

		// stopSelf(startId) stops the service only if this is the most recent start, so a newer
		// cancel request that arrives meanwhile keeps it running.
		stopSelf(startId);
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void cancelPushMessage(String messageId, Intent intent) {
		PushGoogleMessage pushGoogleMessage = new PushGoogleMessage(getApplicationContext());
		pushGoogleMessage.setStatus(PushGoogleMessage.STATUS_CANCELED);
		pushGoogleMessage.setMessageId(messageId);
		pushGoogleMessage.sendMessageStatus();
	}
	
	private void cancelBeaconNotification(String messageId, Intent intent) {
		BeaconGoogleMessage beaconGoogleMessage = new BeaconGoogleMessage(getApplicationContext());
		beaconGoogleMessage.setHintHistoryId(messageId);
		beaconGoogleMessage.setStatus(BeaconGoogleMessage.STATUS_CANCELED);
		beaconGoogleMessage.sendMessageStatus();
	}
}
