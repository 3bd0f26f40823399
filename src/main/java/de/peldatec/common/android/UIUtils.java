/*
 * Dialog building and long-lived toast messages. showMessage repeats a long toast on the anchor
 * view's message queue until the requested time has passed.
 */
package de.peldatec.common.android;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * User interface helpers
 *
 */
public class UIUtils {

    /**
     * Build, but do not show, a dialog with a title and a message; callers set its buttons
     *
     * @see DialogHelper#createAlertDialog(Context, String, String)
     */
    public static AlertDialog createDialog(final Context ctx, final String title, final String msg) {
        return DialogHelper.createAlertDialog(ctx, title, msg);
    }

    /**
     * Show a message over a view for a given time. A toast lasts 3.5 seconds at most,
     * so it is shown again until the time is over.
     *
     * @param ctx            context to use
     * @param anchor         view over which the message is shown
     * @param msg            message to display
     * @param durationMillis time to show the message
     */
    public static void showMessage(final Context ctx, final View anchor, final String msg, final long durationMillis) {
        AndroidUtils.showToast(ctx, msg, Toast.LENGTH_LONG);
        // Each call covers up to 3500 ms and reschedules itself with the rest. For 8000 ms a toast
        // shows at once, again after 3500 ms with 4500 left, and again after 7000 ms with 1000
        // left; at 1000 the recursion stops.
        if (durationMillis > 3500) {
            anchor.postDelayed(new Runnable() {

                public void run() {
                    showMessage(ctx, anchor, msg, durationMillis - 3500);
                }
            }, 3500);
        }
    }
}
