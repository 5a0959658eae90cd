package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

/**
 * Stand-in for Google's push service client (play-services-gcm is not served): it registers by
 * making a registration id from the sender id and the app, and reads a message's type. It builds
 * with the SDK but stays out of its jar.
 */
public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0 || senderIds[0].isEmpty()) {
            throw new IOException("MISSING_SENDER");
        }
        // Builds the registration id locally from the sender ids and package name, unlike Google's
        // client, which fetches a token from its servers.
        return String.join(",", senderIds) + ":" + context.getPackageName();
    }

    /**
     * The intent's "message_type" extra, or a plain message when it has none.
     */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }
}
