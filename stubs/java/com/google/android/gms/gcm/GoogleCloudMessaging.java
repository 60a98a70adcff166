/*
 * Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging (not served by
 * any registry). register hands out a registration id for this app install, kept in the app's
 * preferences; getMessageType reads the message type that a received intent carries.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    /** The intent extra that names the message type; a message without it is a plain message. */
    static final String EXTRA_MESSAGE_TYPE = "message_type";

    private static GoogleCloudMessaging instance;

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context.getApplicationContext());
        }
        return instance;
    }

    /** The same senders get the same id for as long as the app stays installed. */
    public synchronized String register(String... senderIds) throws IOException {
        SharedPreferences prefs = context.getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE);
        String key = "registration_id:" + Arrays.toString(senderIds);
        String id = prefs.getString(key, null);
        if (id == null) {
            // The id is made locally from the package name and a random UUID, whereas Play
            // services get it from the GCM servers over the network.
            id = context.getPackageName() + ":" + UUID.randomUUID().toString().replace("-", "");
            if (!prefs.edit().putString(key, id).commit()) {
                throw new IOException("registration id could not be stored");
            }
        }
        return id;
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
