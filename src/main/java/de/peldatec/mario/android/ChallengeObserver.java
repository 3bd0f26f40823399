/*
 * Receives the result of a challenges request and, once the controller responds, sums the prize
 * amounts of every listed challenge whose winner equals the session's user. It then reports that
 * total to the Scoreloop manager as one ended game play.
 */
package de.peldatec.mario.android;

import com.scoreloop.client.android.core.controller.ChallengesController;
import com.scoreloop.client.android.core.controller.RequestController;
import com.scoreloop.client.android.core.controller.RequestControllerObserver;
import com.scoreloop.client.android.core.model.Challenge;
import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.core.model.User;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

import java.util.List;

/**
 * Observes a challenge request
 */
class ChallengeObserver implements RequestControllerObserver {

    final IdleTaskThree owner;
    final Session session;

    ChallengeObserver( final IdleTaskThree owner, final Session session ) {
        this.owner = owner;
        this.session = session;
    }

    @Override
    public void requestControllerDidReceiveResponse( final RequestController controller ) {
        // The cast requires the responding controller to be a ChallengesController; any other type
        // throws ClassCastException.
        final ChallengesController challengesController = (ChallengesController) controller;
        final List<Challenge> challenges = challengesController.getChallenges();
        double totalWinnings = 0;
        final User user = this.session.getUser();

        for ( Challenge challenge : challenges ) {
            if ( user.equals( challenge.getWinner() ) ) {
                totalWinnings += challenge.getPrize().getAmount().doubleValue();
            }
        }
        // A total of zero, for example with an empty list or no won challenges, reports nothing.
        if ( totalWinnings > 0 ) {
            ScoreloopManagerSingleton.get().onGamePlayEnded( totalWinnings, 1 );
        }
    }

    @Override
    public void requestControllerDidFail( RequestController requestController, Exception e ) {
    }
}
