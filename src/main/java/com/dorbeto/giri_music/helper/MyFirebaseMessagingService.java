package com.dorbeto.giri_music.helper;

import android.util.Log;


import unnamed.NotificationHelper;
import unnamed.RemoteMessage;

public class MyFirebaseMessagingService extends MyFirebaseInstanceIDService {
    /**
     * The runtime class name is used, so a subclass logs under its own name.
     */
    public final String tag = this.getClass().getName();
    public String alertTitle;
    public String alertMessage;
    public String action;
    public String albumName;
    public String imageUrl;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.e(tag, "Firebase Messaging Service");
        Log.d(tag, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(tag, "Message data payload: " + remoteMessage.getData());

            // Absent keys come back as null, so any missing field reaches the notification as
            // null.
            alertTitle = remoteMessage.getData().get("alertTitle");
            alertMessage = remoteMessage.getData().get("alertMessage");
            action = remoteMessage.getData().get("action");
            albumName = remoteMessage.getData().get("albumName");
            imageUrl = remoteMessage.getData().get("imageUrl");

            Log.d(tag, "title received" + alertTitle);
            Log.d(tag, "Message Recieved" + alertMessage);
        } else {
            // A message without data carries no fields of its own, so none is kept from an
            // earlier message.
            alertTitle = null;
            alertMessage = null;
            action = null;
            albumName = null;
            imageUrl = null;
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // A notification payload overrides any title and message taken from the data payload
            // above.
            alertTitle = remoteMessage.getNotification().getTitle();
            alertMessage = remoteMessage.getNotification().getBody();
            Log.d(tag, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // A notification is shown even when neither payload was present; the fields are then
        // null.
        NotificationHelper helper = new NotificationHelper(this);
        // The title is passed in two argument slots, and the last two arguments are fixed at true
        // and 100.
        helper.showNotification(alertTitle, action, albumName, null, alertTitle,
                alertMessage, imageUrl, true, 100);
    }
}
