package de.peldatec.mario.android;

import android.content.DialogInterface;

/**
 * Listens to the closure of the dialog box
 *
 */
class DialogClickListener implements DialogInterface.OnClickListener {

    /**
     * reference to the Mario object
     */
    final MobileMario mario;

    /**
     * Creates a new instance of DialogClickListener
     * @param mario
     */
    DialogClickListener(final MobileMario mario) {
        this.mario = mario;
    }

    /**
     * Store the selected level number and start the game.
     * @param dialog    dialog for which the selection was done
     * @param which     selected level number
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The dialog position is lowered by one before it is passed on, so position 1 selects
        // level 0 and position 0 passes -1.
        this.mario.selectLevel(which - 1);
        dialog.dismiss();
    }
}
