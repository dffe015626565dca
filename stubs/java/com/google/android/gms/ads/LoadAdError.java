// Stand-in for Google Mobile Ads' LoadAdError (com.google.android.gms:play-services-ads).
package com.google.android.gms.ads;

/**
 * Why an ad did not load.
 */
public class LoadAdError {

    /**
     * The real SDK's code for "the request succeeded but no ad was returned".
     */
    public static final int ERROR_CODE_NO_FILL = 3;

    private final int code;
    private final String message;

    /**
     * @param code    error code
     * @param message readable reason
     */
    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * @return the readable reason
     */
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "LoadAdError{code=" + code + ", message=" + message + "}";
    }
}
