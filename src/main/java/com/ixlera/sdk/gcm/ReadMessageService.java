/*
 * Runs when a notification is tapped. It sends a reading status for a beacon or push message and
 * records a tap event with Tracker. It then opens either a URL in the browser or the app's
 * launcher activity, and stops itself. Message type and ids come from extras that GcmIntentService
 * sets, and the CancelMessageService constants decide the branch. The opening step runs even when
 * the id is missing or the type is unknown; only the status and tracking steps are skipped.
 */
package com.ixlera.sdk.gcm;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.ixlera.sdk.tracking.Tracker;

public class ReadMessageService extends Service{

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if(intent == null){
            return super.onStartCommand(intent, flags, startId);
        }

        // As in the cancel service, the status request uses "message_id" while tracking uses
        // "messageId".
        String messageId = intent.getStringExtra("message_id");
        if(messageId != null && !messageId.equals("")) {
            int messageType = intent.getIntExtra("message_type", 0);
            switch (messageType) {
                case CancelMessageService.BEACON_MESSAGE:
                    readBeaconMessage(intent);
                    Tracker.trackBeaconMessage(intent.getStringExtra("messageId"), intent.getStringExtra("title"),
                            intent.getStringExtra("message"), Tracker.BEACON_NOTIFICATION_TAP, null, getApplicationContext());
                    break;
                case CancelMessageService.PUSH_MESSAGE:
                    readPushMessage(intent);
                    Tracker.trackPushMessage(intent.getStringExtra("messageId"), intent.getStringExtra("title"),
                            intent.getStringExtra("message"), Tracker.PUSH_MESSAGE_TAP, null, getApplicationContext());
                    break;
            }
        }

        Intent launchIntent = null;
        // Only OPEN_TYPE_URL_IN_BROWSER (2) with a non-null target opens the browser.
        // OPEN_TYPE_URL_IN_APP, OPEN_TYPE_APPLICATION and a missing value (0) all take the
        // launcher branch.
        int openType = intent.getIntExtra("openType", 0);
        String url = intent.getStringExtra("openTarget");

        if(openType == BeaconGoogleMessage.OPEN_TYPE_URL_IN_BROWSER && url != null){
            if( !(url.trim().startsWith("http://") || url.trim().startsWith("https://")) ){
                url = "http://" + url;
            }
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            // FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called from a Service,
            // which has no task of its own.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // If no activity can handle the URI, the exception is caught and the app's
                // launcher activity opens instead.
                startActivity(i);
            } catch (Exception e){
                Intent tmp = getPackageManager().getLaunchIntentForPackage(getPackageName());
                try {
                    // This builds an explicit intent from the launcher component's class name.
                    // Unlike the branch below, it does not copy the notification's extras.
                    launchIntent = new Intent(this, Class.forName(tmp.getComponent().getClassName()));
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(launchIntent);
                } catch (ClassNotFoundException e1) {
                    e1.printStackTrace();
                }
            }
        } else {
            //open the application's launcher activity
            try {
                Intent tmp = getPackageManager().getLaunchIntentForPackage(getPackageName());
                launchIntent = new Intent(this, Class.forName(tmp.getComponent().getClassName()));

                // Copies every notification extra, including promotion_id, openType, openTarget
                // and title, to the launched activity.
                launchIntent.putExtras(intent.getExtras());
                Log.d("Beacon_le", "" + intent.getIntExtra("promotion_id", 0));
                intent.putExtra("promotion_id", intent.getIntExtra("promotion_id", 0));
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launchIntent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        // As in the cancel service, this stops the service only if no newer start request has
        // arrived.
        stopSelf(startId);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Uses the server id under "message_id", the same value that GcmIntentService stored for this
     * push message.
     */
    private void readPushMessage(Intent intent) {
        PushGoogleMessage pushGoogleMessage = new PushGoogleMessage(getApplicationContext());
        pushGoogleMessage.setStatus(PushGoogleMessage.STATUS_READING);
        pushGoogleMessage.setMessageId(intent.getStringExtra("message_id"));
        pushGoogleMessage.sendMessageStatus();

    }

    /**
     * For beacon messages the "message_id" extra holds the hint history id that GcmIntentService
     * stored.
     */
    private void readBeaconMessage(Intent intent) {
        BeaconGoogleMessage beaconGoogleMessage = new BeaconGoogleMessage(getApplicationContext());
        beaconGoogleMessage.setHintHistoryId(intent.getStringExtra("message_id"));
        beaconGoogleMessage.setStatus(BeaconGoogleMessage.STATUS_READING);
        beaconGoogleMessage.sendMessageStatus();
    }
}
