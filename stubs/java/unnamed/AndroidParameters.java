// Stand-in for Firebase Dynamic Links' DynamicLink.AndroidParameters (com.google.firebase:firebase-dynamic-links).
package unnamed;

/**
 * Which Android app a dynamic link opens.
 */
public class AndroidParameters {

    /**
     * The app's package name.
     */
    final String packageName;

    AndroidParameters(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Builds {@link AndroidParameters}.
     */
    public static class Builder {
        private final String packageName;

        /**
         * @param packageName the app's package name
         */
        public Builder(String packageName) {
            this.packageName = packageName;
        }

        /**
         * @return the parameters
         */
        public AndroidParameters build() {
            return new AndroidParameters(packageName);
        }
    }
}
