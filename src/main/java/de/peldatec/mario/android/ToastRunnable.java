/*
 * When run, shows the message fixed at construction on the game's display view for 8000
 * milliseconds, using the game's app context.
 */
package de.peldatec.mario.android;

import android.view.View;

import de.peldatec.common.android.UIUtils;

/**
 * Used for showing a toast message
 */
class ToastRunnable implements Runnable {

    final MobileMarioGame game;
    final String msg;

    ToastRunnable( final MobileMarioGame game, final String msg ) {
        this.game = game;
        this.msg = msg;
    }

    @Override
    public void run() {
        UIUtils.showMessage( this.game.getAppContext(), (View) this.game.getDisplay(), this.msg, 8000L );
    }
}
