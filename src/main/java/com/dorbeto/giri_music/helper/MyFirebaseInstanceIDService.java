/*
 * Handles a refreshed messaging token: after the base class runs, the token is logged under the
 * NEW_TOKEN tag and handed to sendRegistrationToServer.
 */
package com.dorbeto.giri_music.helper;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d("NEW_TOKEN", token);
        sendRegistrationToServer(token);
    }

    public final void sendRegistrationToServer(String token) {
    }
}
