/*
 * Lets any thread show message dialogs and toasts by routing them to the UI thread.
 */
package de.peldatec.common.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Shows messages from any thread
 *
 */
public class MessageUtils {

    /**
     * Show a dialog with a title, a message and an OK button on the UI thread
     *
     * @param ctx   context to show the dialog in
     * @param title title of the dialog
     * @param msg   message to display
     */
    public static void showMessageDialog(final Context ctx, final String title, final String msg) {
        // Posting to the main looper lets game or worker threads call this. The dialog only
        // appears after this method has returned, so no dialog is handed back to the caller.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            public void run() {
                MessageDialogs.showMessage(ctx, title, msg);
            }
        });
    }

    /**
     * Show a toast on the UI thread
     *
     * @see AndroidUtils#showToast(Context, String, int)
     */
    public static void showToast(final Context ctx, final String msg, final int duration) {
        AndroidUtils.showToast(ctx, msg, duration);
    }
}
