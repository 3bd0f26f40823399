/*
 * Forwards every click on the view it is attached to, whatever view it is, to the dialog's
 * onButtonClick.
 */
package de.peldatec.common.game.android;

import android.view.View;

class ButtonDialogClickListener implements View.OnClickListener {

    final ButtonAssignmentDialog dialog;

    ButtonDialogClickListener(ButtonAssignmentDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.onButtonClick();
    }
}
