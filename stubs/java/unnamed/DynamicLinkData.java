// Stand-in for Firebase Dynamic Links' PendingDynamicLinkData (com.google.firebase:firebase-dynamic-links).
package unnamed;

import android.net.Uri;

/**
 * The deep link an opened dynamic link leads to.
 */
public class DynamicLinkData {

    private final Uri link;

    DynamicLinkData(Uri link) {
        this.link = link;
    }

    /**
     * @return the deep link
     */
    public Uri getLink() {
        return link;
    }
}
