/*
 * Stand-in for the outside package com.google.android.gms.ads (mobile ads SDK that no registry serves here).
 * An empty request; nothing is ever sent.
 */
package com.google.android.gms.ads;

/**
 * Request for an ad.
 */
public final class AdRequest {

    private AdRequest() {
    }

    /**
     * Builds an empty request.
     */
    public static class Builder {

        /**
         * Offers only build(), whereas the library's builder also takes keywords, targeting and
         * test devices.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
