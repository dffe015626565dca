// Stands in for the ads SDK's mediation banner listener interface (MediationBannerListener) that CustomEventForwarder holds.
package unnamed;

/**
 * Listener the mediation adapter reports to.
 */
public interface MediationBannerListener {
}
