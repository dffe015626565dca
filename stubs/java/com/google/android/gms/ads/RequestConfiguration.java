// Stand-in for Google Mobile Ads' RequestConfiguration (com.google.android.gms:play-services-ads).
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings applied to every ad request, such as the devices that get test ads.
 */
public class RequestConfiguration {

    /**
     * Ids of the devices that get test ads.
     */
    private final List<String> testDeviceIds;

    RequestConfiguration(List<String> testDeviceIds) {
        this.testDeviceIds = testDeviceIds;
    }

    /**
     * Builds a {@link RequestConfiguration}.
     */
    public static class Builder {
        private final List<String> testDeviceIds = new ArrayList<>();

        /**
         * Sets the devices that get test ads.
         *
         * @param ids device ids
         * @return this builder
         */
        public Builder setTestDeviceIds(List<String> ids) {
            testDeviceIds.clear();
            if (ids != null) testDeviceIds.addAll(ids);
            return this;
        }

        /**
         * @return the configuration
         */
        public RequestConfiguration build() {
            return new RequestConfiguration(new ArrayList<>(testDeviceIds));
        }
    }
}
