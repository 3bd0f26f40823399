/*
 * Dialog click handler whose onClick does nothing for any dialog or button index, so a click
 * changes nothing in the activity.
 */
package de.peldatec.common.game.android;

import android.content.DialogInterface;

/**
 * Implements an empty click listener
 *
 */
class EmptyClickListener implements DialogInterface.OnClickListener {

    final GameActivity activity;

    EmptyClickListener(final GameActivity activity) {
        this.activity = activity;
    }

    public void onClick(final DialogInterface dlg, final int which) {
        // does nothing
    }
}
