/*
 * Builds simple alert dialogs with a title, a message and an OK button, leaving it to the caller
 * to show them.
 */
package de.peldatec.common.android;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Builds message dialogs
 *
 */
public class DialogHelper {

    /**
     * Build, but do not show, a dialog with a title, a message and an OK button
     *
     * @param ctx   context to show the dialog in
     * @param title title of the dialog
     * @param msg   message to display
     * @return created dialog
     */
    public static AlertDialog createAlertDialog(final Context ctx, final String title, final String msg) {
        // The OK button has a null listener, so pressing it only dismisses the dialog.
        return new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg).setPositiveButton(android.R.string.ok, null).create();
    }

    /**
     * Same as {@link #createAlertDialog(Context, String, String)}
     */
    public static AlertDialog createDialog(final Context ctx, final String title, final String msg) {
        return createAlertDialog(ctx, title, msg);
    }
}
