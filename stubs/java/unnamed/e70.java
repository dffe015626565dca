// Stands in for the ads SDK's custom-event listener interface (obfuscated as e70) that CustomEventForwarder implements.
package unnamed;

/**
 * Listener a custom ad event reports to.
 */
public interface e70 {
}
