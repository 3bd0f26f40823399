/*
 * Stand-in for the outside package com.google.android.gms.ads (mobile ads SDK that no registry serves here).
 * Only the banner size the game asks for.
 */
package com.google.android.gms.ads;

/**
 * Size of a banner.
 */
public final class AdSize {

    /** Full-width banner. */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
