/*
 * When run, sets the activity's hideable view to GONE, so it is hidden and takes no layout space.
 */
package de.peldatec.mario.android;

import android.view.View;

/**
 * Used for hiding a view
 */
class HideViewRunnable implements Runnable {

    final MobileMarioGame game;

    HideViewRunnable( final MobileMarioGame game ) {
        this.game = game;
    }

    @Override
    public void run() {
        this.game.activity.findViewById( this.game.activity.getHideableViewId() ).setVisibility( View.GONE );
    }
}
