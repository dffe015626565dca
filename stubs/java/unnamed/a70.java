// Stands in for the ads SDK's mediation listener interface (obfuscated as a70) that CustomEventForwarder holds.
package unnamed;

/**
 * Listener the mediation adapter reports to.
 */
public interface a70 {
}
