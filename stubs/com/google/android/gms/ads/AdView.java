/*
 * Stand-in for the outside package com.google.android.gms.ads (mobile ads SDK that no registry serves here).
 * A plain, empty view: it loads and shows no ad and never calls back.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Banner view; draws nothing.
 */
public class AdView extends View {

    public AdView(final Context context) {
        super(context);
    }

    public void setAdUnitId(final String adUnitId) {
    }

    public void setAdSize(final AdSize adSize) {
    }

    /**
     * Loads nothing, whereas the library fetches a banner and shows it in the view.
     */
    public void loadAd(final AdRequest request) {
    }

    public void destroy() {
    }
}
