/*
 * Builds a dialog with DialogHelper and shows it at once, returning it so the caller can dismiss
 * it later.
 */
package de.peldatec.common.android;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shows message dialogs
 *
 */
public class MessageDialogs {

    /**
     * Show a dialog with a title, a message and an OK button
     *
     * @param ctx   context to show the dialog in
     * @param title title of the dialog
     * @param msg   message to display
     * @return the dialog shown
     */
    public static AlertDialog showMessage(final Context ctx, final String title, final String msg) {
        final AlertDialog dialog = DialogHelper.createAlertDialog(ctx, title, msg);

        // show must run on the UI thread; MessageUtils.showMessageDialog calls this from a
        // runnable on the main looper for that reason.
        dialog.show();
        return dialog;
    }
}
