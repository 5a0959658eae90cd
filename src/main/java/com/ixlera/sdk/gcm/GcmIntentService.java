/*
 * Handles incoming GCM messages on the IntentService worker thread and turns each one into a
 * notification. A message with a non-empty "hints_history" is a beacon message; failing that, one
 * with a non-empty "message_id" is a push message; anything else is dropped. For either kind it
 * reports the showed status to the server and records an open event. It then builds intents for
 * ReadMessageService and CancelMessageService that carry the same type, server id, tracking id,
 * title and text. Tapping the notification starts the read service and dismissing it starts the
 * cancel service. The server id, parsed as an integer, is both the notification id and the
 * PendingIntent request code.
 */
package com.ixlera.sdk.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ixlera.sdk.tracking.Tracker;

/**
 *Class to handle intent service from GCM Receiver.
 */
public class GcmIntentService extends IntentService {

    private static final String TAG = "GCM_INTENT_SERVICE";

    public static final int NOTIFICATION_ID = 1986;
    private static final String NAME = "GCM_INTENT_SERVICE";

    public GcmIntentService() {
        super(NAME);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        Log.d(TAG, "MESSEGA RECEIVE");
        String messageType = gcm.getMessageType(intent);

        // Only regular GCM messages produce a notification. Send-error and deleted-message events
        // are dropped, but the wake lock is still released, also when a message fails.
        try {
            if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
                if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                    sendNotification(extras);
                }
            }
        } finally {
            // Release the wake lock provided by the WakefulBroadcastReceiver.
            IxleraGcmReceiver.completeWakefulIntent(intent);
        }
    }

    // Put the message into a notification and post it.
    private void sendNotification(Bundle extras) {
        String hintHistoryId = extras.getString("hints_history");
        Intent readIntent = new Intent(this, ReadMessageService.class);
        Intent cancelIntent = new Intent(this, CancelMessageService.class);
        String promotionId = extras.getString("promotion_id");
        if(promotionId != null && !promotionId.trim().equals("")){
            // A non-numeric promotion_id throws NumberFormatException here. The exception leaves
            // onHandleIntent after the finally block releases the wake lock, and no notification
            // is posted.
            readIntent.putExtra("promotion_id", Integer.parseInt(promotionId));
        }

        // "messageID", spelled with a capital ID, is the tracking id; both intents carry it as
        // "messageId".
        String messageId = extras.getString("messageID");

        String title;
        String message;
        String messageIdBeaconPush;
        int messageType;
        // The beacon check comes first, so a message that has both hints_history and message_id is
        // handled as a beacon message.
        if(hintHistoryId != null && !hintHistoryId.trim().equals("")){
            BeaconGoogleMessage beaconGoogleMessage = new BeaconGoogleMessage(getApplicationContext());
            beaconGoogleMessage.setHintHistoryId(hintHistoryId);
            beaconGoogleMessage.setStatus(BeaconGoogleMessage.STATUS_SHOWED);
            // The showed status is requested before the notification is built, so a parse failure
            // further down still leaves the status sent.
            beaconGoogleMessage.sendMessageStatus();
            Log.d("beacon_le", (extras.getString("openTarget") + extras.getString("openType")));
            // Integer.parseInt also throws NumberFormatException on a null, so a beacon message
            // without a numeric openType posts no notification.
            readIntent.putExtra("openType", Integer.parseInt(extras.getString("openType")));
            readIntent.putExtra("openTarget", extras.getString("openTarget"));
            messageType = CancelMessageService.BEACON_MESSAGE;
            messageIdBeaconPush = hintHistoryId;
            message = extras.getString("message");
            title = extras.getString("name");

            Tracker.trackBeaconMessage(extras.getString("message_id"), title, message, Tracker.BEACON_NOTIFICATION_OPEN,
                    null, getApplicationContext());
        } else {
            if (extras.getString("message_id") != null && !extras.getString("message_id").trim().equals("")) {
                Tracker.trackPushMessage(extras.getString("message_id"), extras.getString("title"),
                        extras.getString("message"), Tracker.PUSH_MESSAGE_OPEN, null, getApplicationContext());
                PushGoogleMessage pushGoogleMessage = new PushGoogleMessage(getApplicationContext());
                pushGoogleMessage.setMessageId(extras.getString("message_id"));
                pushGoogleMessage.setStatus(PushGoogleMessage.STATUS_SHOWED);
                pushGoogleMessage.sendMessageStatus();
                readIntent.putExtra("openType", Integer.parseInt(extras.getString("openType")));
                readIntent.putExtra("openTarget", extras.getString("openTarget"));
                messageType = CancelMessageService.PUSH_MESSAGE;
                messageIdBeaconPush = extras.getString("message_id");
                message = extras.getString("message");
                title = extras.getString("title");
                
            } else {
                // Without either id, no status, tracking or notification happens.
                return;
            }
        }

        // Both intents get the same keys, because the read and cancel services read message_type,
        // message_id, messageId, title and message identically.
        cancelIntent.putExtra("message_type", messageType);
        readIntent.putExtra("message_type", messageType);
        cancelIntent.putExtra("message_id", messageIdBeaconPush);
        readIntent.putExtra("message_id", messageIdBeaconPush);
        cancelIntent.putExtra("messageId", messageId);
        readIntent.putExtra("messageId", messageId);
        cancelIntent.putExtra("title", title);
        readIntent.putExtra("title", title);
        cancelIntent.putExtra("message", message);
        readIntent.putExtra("message", message);

        // Both use the notification id as request code with FLAG_UPDATE_CURRENT. Extras are ignored
        // when matching PendingIntents, so each notification keeps its own extras, and only a
        // repeated id replaces them.
        PendingIntent pendingCancelIntent = PendingIntent.getService(this, Integer.parseInt(messageIdBeaconPush), cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The id is parsed again here, so "42" gives request code 42 and later notification id 42;
        // a non-numeric id throws NumberFormatException before anything is posted.
        PendingIntent pendingReadIntent = PendingIntent.getService(this, Integer.parseInt(messageIdBeaconPush), readIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // The icon falls back from the application icon to a mipmap ic_launcher and then to a
        // drawable ic_launcher. getIdentifier returns 0 when nothing is found, so resId can still
        // be 0 after both lookups.
        int resId = this.getApplicationInfo().icon;

        if(resId == 0){
            resId = this.getResources().getIdentifier("ic_launcher", "mipmap", this.getPackageName());
        }

        if(resId == 0){
            resId = this.getResources().getIdentifier("ic_launcher", "drawable", this.getPackageName());
        }

        // The vibration pattern alternates off and on durations in milliseconds: wait 100, vibrate
        // 200, pause 300, vibrate 500, pause 700.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
        .setSmallIcon(resId)
        .setContentText(message).setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setContentTitle(title).setAutoCancel(true)
        .setVibrate(new long[]{100, 200, 300, 500, 700});


        mBuilder.setContentIntent(pendingReadIntent);
        mBuilder.setDeleteIntent(pendingCancelIntent);
        // Posting with an id that is already showing replaces that notification, in step with the
        // PendingIntent extras being updated.
        mNotificationManager.notify(Integer.parseInt(messageIdBeaconPush), mBuilder.build());
    }
}
