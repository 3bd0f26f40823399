package de.peldatec.common.android;

import android.content.Context;

/**
 * Shows toasts
 *
 */
public class ToastHelper {

    /**
     * @see AndroidUtils#showToast(Context, String, int)
     */
    public static void showToast(final Context ctx, final String msg, final int duration) {
        AndroidUtils.showToast(ctx, msg, duration);
    }
}
