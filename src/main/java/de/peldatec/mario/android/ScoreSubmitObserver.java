package de.peldatec.mario.android;

import android.widget.Toast;

import com.scoreloop.client.android.core.controller.RequestController;
import com.scoreloop.client.android.core.controller.RequestControllerObserver;
import com.scoreloop.client.android.core.controller.ScoresController;
import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.User;

import de.peldatec.common.android.MessageUtils;

import java.util.List;

/**
 * Observer to react to high score messages
 *
 */
class ScoreSubmitObserver implements RequestControllerObserver {

    final MobileMario mario;
    final User user;

    /**
     * Create a new listener
     *
     * @param mario related game
     * @param user user for which to verify the high score
     */
    ScoreSubmitObserver(final MobileMario mario, final User user) {
        this.mario = mario;
        this.user = user;
    }

    /**
     * This method is called if the mapping to the observed RequestController has been failed for any reason.
     */
    @Override
    public void requestControllerDidFail(final RequestController requestController, final Exception exception) {
        // A failed request shows the same status string as a response in which the user's score is
        // missing.
        MessageUtils.showToast(mario, mario.getResourceString("sl_status_success_score"), Toast.LENGTH_LONG);
    }

    /**
     * This method is called if the mapping to the observed RequestController was successful.
     */
    @Override
    public void requestControllerDidReceiveResponse(final RequestController requestController) {
        try {
            // Any exception from the cast, the list or the formatting falls through to the generic
            // toast below.
            final ScoresController scoresController = (ScoresController) requestController;
            final List<Score> scores = scoresController.getScores();
            boolean found = false;
            // search the given score and display the rank
            for (Score score : scores) {
                // The first score belonging to this user decides the rank shown.
                if (user.equals(score.getUser())) {
                    final String msg = String.format(mario.getResourceString("msg_newScoreAtRank"), score.getRank());

                    MessageUtils.showToast(mario, msg, Toast.LENGTH_LONG);

                    // stop loop
                    found = true;
                    break;
                }
            }

            // check if there wasn't any problem finding our score
            if (!found) {
                // Throwing routes the not-found case to the same toast as any other failure.
                throw new IllegalStateException("Could not find score for given user!");
            }
        } catch (Exception ex) {
            MessageUtils.showToast(mario, mario.getResourceString("sl_status_success_score"), Toast.LENGTH_LONG);
        }
    }
}
