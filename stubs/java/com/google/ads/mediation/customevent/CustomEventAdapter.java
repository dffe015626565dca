// Stands in for Google Mobile Ads' com.google.ads.mediation.customevent.CustomEventAdapter (the ads SDK is not served).
package com.google.ads.mediation.customevent;

/**
 * Mediation adapter that runs a custom ad event.
 */
public final class CustomEventAdapter {
}
