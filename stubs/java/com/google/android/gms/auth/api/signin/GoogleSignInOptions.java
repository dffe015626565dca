// Stand-in for Google Sign-In's GoogleSignInOptions (com.google.android.gms:play-services-auth).
package com.google.android.gms.auth.api.signin;

/**
 * What a Google sign-in asks for. Here every signed-in account carries its email and an id token.
 */
public class GoogleSignInOptions {

    /**
     * The default options: the user's id and basic profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    /**
     * Builds {@link GoogleSignInOptions}.
     */
    public static final class Builder {

        /**
         * @param options the options to start from
         */
        public Builder(GoogleSignInOptions options) {
        }

        /**
         * Asks for an id token for the given server client id.
         *
         * @param serverClientId the web client id
         * @return this builder
         */
        public Builder requestIdToken(String serverClientId) {
            return this;
        }

        /**
         * Asks for the user's email address.
         *
         * @return this builder
         */
        public Builder requestEmail() {
            return this;
        }

        /**
         * @return the options
         */
        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
