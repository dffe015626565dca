// Stand-in for Google Mobile Ads' AdError (com.google.android.gms:play-services-ads).
package com.google.android.gms.ads;

/**
 * Why a full-screen ad could not be shown.
 */
public class AdError {

    private final int code;
    private final String message;
    private final String domain;

    /**
     * @param code    error code
     * @param message readable reason
     * @param domain  where the error comes from
     */
    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", message=" + message + ", domain=" + domain + "}";
    }
}
