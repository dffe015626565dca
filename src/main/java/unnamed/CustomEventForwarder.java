/*
 * Pairs a custom event adapter with a mediation banner listener as a banner listener; both
 * references are fixed at construction and exposed as final public fields.
 */
package unnamed;

import com.google.ads.mediation.customevent.CustomEventAdapter;
import com.google.android.gms.common.util.VisibleForTesting;

@VisibleForTesting
public final class CustomEventForwarder implements CustomEventBannerListener {

    public final CustomEventAdapter customEventAdapter;
    public final MediationBannerListener listener;

    public CustomEventForwarder(CustomEventAdapter customEventAdapter,
                                MediationBannerListener listener) {
        this.customEventAdapter = customEventAdapter;
        this.listener = listener;
    }

}
