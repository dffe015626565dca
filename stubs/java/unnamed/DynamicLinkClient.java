// Stand-in for Firebase Dynamic Links' FirebaseDynamicLinks (com.google.firebase:firebase-dynamic-links): no link service here.
package unnamed;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Reads and builds dynamic links without the link service. A link is built in its long form, the
 * domain with the deep link and the other parameters as query parameters ("link", "apn", "ofl"),
 * and that long link stands as the short link. An opened link is read from the intent's data: its
 * "link" parameter when it has one, otherwise the data itself.
 */
public class DynamicLinkClient {

    private static DynamicLinkClient instance;

    private DynamicLinkClient() {
    }

    /**
     * @return the one instance
     */
    public static synchronized DynamicLinkClient getInstance() {
        if (instance == null) instance = new DynamicLinkClient();
        return instance;
    }

    /**
     * @param intent the intent that opened the app
     * @return a completed task: the link's data, or null when the intent holds no link
     */
    public Task<DynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null) return Tasks.forResult(null);
        String deepLink = data.isHierarchical() ? data.getQueryParameter("link") : null;
        return Tasks.forResult(new DynamicLinkData(deepLink != null ? Uri.parse(deepLink) : data));
    }

    /**
     * @return a builder for a new link
     */
    public Builder createDynamicLink() {
        return new Builder();
    }

    /**
     * Builds a dynamic link.
     */
    public static class Builder {
        private Uri link;
        private String domainUriPrefix;
        private DynamicLinkParameters otherParameters;
        private AndroidParameters androidParameters;

        /**
         * @param link the deep link
         * @return this builder
         */
        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        /**
         * @param prefix the link's domain, with or without "https://"
         * @return this builder
         */
        public Builder setDomainUriPrefix(String prefix) {
            domainUriPrefix = prefix;
            return this;
        }

        /**
         * @param parameters the fallback for other platforms
         * @return this builder
         */
        public Builder setDynamicLinkParameters(DynamicLinkParameters parameters) {
            otherParameters = parameters;
            return this;
        }

        /**
         * @param parameters the Android app to open
         * @return this builder
         */
        public Builder setAndroidParameters(AndroidParameters parameters) {
            androidParameters = parameters;
            return this;
        }

        /**
         * Builds the link from its own parameters.
         *
         * @param suffix the suffix kind (1 unguessable, 2 short); the long form has no suffix
         * @return a completed task: the link, or a failure when the deep link or domain is missing
         */
        public Task<ShortDynamicLink> buildShortDynamicLink(int suffix) {
            if (link == null || domainUriPrefix == null) {
                return Tasks.forException(new IllegalArgumentException("Missing link or domain"));
            }
            Uri.Builder longLink = Uri.parse(domainUriPrefix.contains("://") ? domainUriPrefix
                    : "https://" + domainUriPrefix).buildUpon().path("/")
                    .appendQueryParameter("link", link.toString());
            if (androidParameters != null) longLink.appendQueryParameter("apn", androidParameters.packageName);
            if (otherParameters != null && otherParameters.fallbackUrl != null) {
                longLink.appendQueryParameter("ofl", otherParameters.fallbackUrl.toString());
            }
            Uri shortLink = longLink.build();
            return Tasks.forResult(new ShortDynamicLink(shortLink,
                    shortLink.buildUpon().appendQueryParameter("d", "1").build()));
        }
    }
}
