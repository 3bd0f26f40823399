/*
 * Shows toasts on the UI thread for callers on any thread.
 */
package de.peldatec.common.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Android helpers
 *
 */
public class AndroidUtils {

    /**
     * Show a toast on the UI thread, may be called from any thread
     *
     * @param ctx      context to use
     * @param msg      message to display
     * @param duration Toast.LENGTH_SHORT or Toast.LENGTH_LONG
     */
    public static void showToast(final Context ctx, final String msg, final int duration) {
        // A Handler on the main looper queues the runnable on the UI thread, so this returns
        // before the toast appears.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            public void run() {
                Toast.makeText(ctx, msg, duration).show();
            }
        });
    }
}
