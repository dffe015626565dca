package unnamed;

import com.google.ads.mediation.customevent.CustomEventAdapter;
import com.google.android.gms.common.util.VisibleForTesting;

/**
 * Only holds the adapter and listener given to the constructor. Both fields are final.
 */
@VisibleForTesting
public final class CustomEventForwarder implements e70 {

    public final CustomEventAdapter customEventAdapter;
    public final a70 listener;

    public CustomEventForwarder(CustomEventAdapter customEventAdapter,
                                a70 customEventListener) {
        this.customEventAdapter = customEventAdapter;
        this.listener = customEventListener;
    }

}
