/*
 * Dismiss listener that finishes the activity held by the ErrorDialogTask it was created with, so
 * closing the dialog also closes that screen.
 */
package de.peldatec.common.android;

import android.content.DialogInterface;

/**
 * Ends the activity when the error dialog is dismissed, as it could not be initialized
 *
 */
class ErrorDialogDismissListener implements DialogInterface.OnDismissListener {

    final ErrorDialogTask task;

    ErrorDialogDismissListener(final ErrorDialogTask task) {
        this.task = task;
    }

    public void onDismiss(final DialogInterface dlg) {
        task.activity.finish();
    }
}
