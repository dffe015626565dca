// Stand-in for Firebase Dynamic Links' ShortDynamicLink (com.google.firebase:firebase-dynamic-links).
package unnamed;

import android.net.Uri;

/**
 * A built dynamic link to share.
 */
public class ShortDynamicLink {

    private final Uri shortLink;
    private final Uri previewLink;

    ShortDynamicLink(Uri shortLink, Uri previewLink) {
        this.shortLink = shortLink;
        this.previewLink = previewLink;
    }

    /**
     * @return the link to share
     */
    public Uri getShortLink() {
        return shortLink;
    }

    /**
     * @return the link's preview page
     */
    public Uri getPreviewLink() {
        return previewLink;
    }
}
