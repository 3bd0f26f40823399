package de.peldatec.mario.android;

import android.view.View;

/**
 * Opens the menu
 */
class MenuClickListener implements View.OnClickListener {

    final MobileMario mario;

    /**
     * Create a new listener
     *
     * @param mario related MobileMario instance
     */
    MenuClickListener(final MobileMario mario) {
        this.mario = mario;
    }

    /**
     * Open the menu
     *
     * @param v not used
     */
    @Override
    public void onClick(final View v) {
        // The clicked view is ignored; every view with this listener opens the same menu.
        mario.openMenu();
    }
}
