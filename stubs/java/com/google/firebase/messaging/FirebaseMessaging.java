// Stand-in for Firebase Messaging's FirebaseMessaging (com.google.firebase:firebase-messaging): topic subscriptions.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Topic subscriptions. No FCM connection here, so both complete at once and change nothing.
 */
public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private FirebaseMessaging() {
    }

    /**
     * @return the one instance
     */
    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }

    /**
     * Subscribes to a topic.
     *
     * @param topic the topic
     * @return a completed task
     */
    public Task<Void> subscribeToTopic(String topic) {
        return Tasks.forResult(null);
    }

    /**
     * Unsubscribes from a topic.
     *
     * @param topic the topic
     * @return a completed task
     */
    public Task<Void> unsubscribeFromTopic(String topic) {
        return Tasks.forResult(null);
    }
}
