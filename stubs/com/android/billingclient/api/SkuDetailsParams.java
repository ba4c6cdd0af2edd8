// Stand-in for Google Play Billing.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    List<String> skus;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends SkuDetailsParams {
        public Builder setSkusList(List<String> skus) {
            this.skus = skus;
            return this;
        }

        // The stand-in store sells in-app products alone.
        public Builder setType(String type) {
            return this;
        }

        public SkuDetailsParams build() {
            return this;
        }
    }
}
