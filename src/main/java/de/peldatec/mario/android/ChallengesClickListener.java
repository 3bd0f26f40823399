package de.peldatec.mario.android;

import android.content.Intent;
import android.view.View;

import com.scoreloop.client.android.ui.ChallengesScreenActivity;

/**
 * Opens a view that shows Scoreloop challenges
 *
 */
class ChallengesClickListener implements View.OnClickListener {

    final MobileMario mario;

    /**
     * Create a new listener
     *
     * @param mario related MobileMario instance
     */
    ChallengesClickListener(final MobileMario mario) {
        this.mario = mario;
    }

    /**
     * Show the challenges view
     *
     * @param v related view
     */
    @Override
    public void onClick(final View v) {
        // The game activity serves as the context, so the challenges screen opens on top of it.
        mario.startActivity(new Intent(mario, ChallengesScreenActivity.class));
    }
}
