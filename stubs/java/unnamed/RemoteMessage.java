// Stand-in for Firebase Messaging's RemoteMessage (com.google.firebase:firebase-messaging).
package unnamed;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * A push message, read from the extras it was delivered in, laid out as FCM lays them out: "from"
 * is the sender, "gcm.notification.title" and "gcm.notification.body" the notification payload,
 * and every other string extra (other than "google.*", "gcm.*", "collapse_key", "message_type")
 * the data payload.
 */
public class RemoteMessage {

    private final Bundle bundle;

    /**
     * @param bundle the delivered extras
     */
    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * @return the sender, or null
     */
    public String getFrom() {
        return bundle.getString("from");
    }

    /**
     * @return the data payload; empty when there is none
     */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("collapse_key") && !key.equals("message_type")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    /**
     * @return the notification payload, or null when there is none
     */
    public Notification getNotification() {
        String title = bundle.getString("gcm.notification.title");
        String body = bundle.getString("gcm.notification.body");
        return title == null && body == null ? null : new Notification(title, body);
    }

    /**
     * The notification payload of a message.
     */
    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        /**
         * @return the title, or null
         */
        public String getTitle() {
            return title;
        }

        /**
         * @return the body, or null
         */
        public String getBody() {
            return body;
        }
    }
}
