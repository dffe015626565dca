// Stands in for the ads SDK's custom-event banner listener interface (CustomEventBannerListener) that CustomEventForwarder implements.
package unnamed;

/**
 * Listener a custom ad event reports to.
 */
public interface CustomEventBannerListener {
}
