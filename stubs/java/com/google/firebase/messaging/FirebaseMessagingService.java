// Stand-in for Firebase Messaging's FirebaseMessagingService (com.google.firebase:firebase-messaging): push arrives by starting the service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import unnamed.RemoteMessage;

/**
 * Receives pushes. No FCM connection here: a push is delivered by starting the app's service with
 * the message as the intent's extras (see {@link RemoteMessage}); it is handed to
 * {@link #onMessageReceived} on the thread that starts the service. An intent with the action
 * {@link #ACTION_NEW_TOKEN} hands its "token" extra to {@link #onNewToken} instead.
 */
public class FirebaseMessagingService extends Service {

    /**
     * Action of an intent that carries a new registration token.
     */
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
                onNewToken(intent.getStringExtra("token"));
            } else {
                Bundle extras = intent.getExtras();
                onMessageReceived(new RemoteMessage(extras == null ? new Bundle() : extras));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called for each push.
     *
     * @param message the message
     */
    public void onMessageReceived(RemoteMessage message) {
    }

    /**
     * Called when the registration token changes.
     *
     * @param token the new token
     */
    public void onNewToken(String token) {
    }
}
