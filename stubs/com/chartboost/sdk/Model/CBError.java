/*
 * Stand-in for the outside package com.chartboost.sdk.Model (an ad network SDK that no registry serves here).
 * Only the two error kinds the delegate callbacks take.
 */
package com.chartboost.sdk.Model;

/**
 * Holds the error kinds of failed ad loads and clicks.
 */
public final class CBError {

    /**
     * Why an ad could not be loaded.
     */
    public enum CBImpressionError {
        /**
         * The SDK defines many more impression errors than this one value.
         */
        INTERNAL
    }

    /**
     * Why a click could not be recorded.
     */
    public enum CBClickError {
        INTERNAL
    }

    private CBError() {
    }
}
