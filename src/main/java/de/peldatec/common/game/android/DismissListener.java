package de.peldatec.common.game.android;

import android.content.DialogInterface;

/**
 * Passes an object back to the activity when a dialog is dismissed
 *
 */
class DismissListener implements DialogInterface.OnDismissListener {

    final GameActivity activity;
    final Object payload;

    DismissListener(final GameActivity activity, final Object payload) {
        this.activity = activity;
        this.payload = payload;
    }

    /**
     * Runs on every dismissal, whatever closed the dialog, and hands over the same payload each
     * time.
     */
    public void onDismiss(final DialogInterface dlg) {
        activity.continueGameStart(payload);
    }
}
