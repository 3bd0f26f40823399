/*
 * Dialog click handler that disables input on the stored activity, whatever dialog or button index
 * the click reports.
 */
package de.peldatec.common.game.android;

import android.content.DialogInterface;

class ApplyClickListener implements DialogInterface.OnClickListener {

    final GameActivity activity;

    ApplyClickListener(final GameActivity activity) {
        this.activity = activity;
    }

    public void onClick(final DialogInterface dlg, final int which) {
        activity.setInputEnabled(false);
    }
}
