// Stand-in for Firebase Dynamic Links' DynamicLink.OtherPlatformParameters (com.google.firebase:firebase-dynamic-links).
package unnamed;

import android.net.Uri;

/**
 * Where a dynamic link leads on platforms without the app.
 */
public class DynamicLinkParameters {

    /**
     * The fallback page.
     */
    final Uri fallbackUrl;

    DynamicLinkParameters(Uri fallbackUrl) {
        this.fallbackUrl = fallbackUrl;
    }

    /**
     * Builds {@link DynamicLinkParameters}.
     */
    public static class Builder {
        private Uri fallbackUrl;

        /**
         * @param url the fallback page
         * @return this builder
         */
        public Builder setFallbackUrl(Uri url) {
            fallbackUrl = url;
            return this;
        }

        /**
         * @return the parameters
         */
        public DynamicLinkParameters build() {
            return new DynamicLinkParameters(fallbackUrl);
        }
    }
}
