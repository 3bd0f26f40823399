/*
 * Stand-in for the outside leaderboard package com.scoreloop.client.android.core (served by no registry).
 * There is no challenge service: a load answers its observer at once with no challenges.
 */
package com.scoreloop.client.android.core.controller;

import com.scoreloop.client.android.core.model.Challenge;

import java.util.Collections;
import java.util.List;

/**
 * Loads the user's challenges; there are none.
 */
public class ChallengesController extends RequestController {

    public ChallengesController(final RequestControllerObserver observer) {
        super(observer);
    }

    /**
     * Tells the observer that the (empty) challenge list is loaded.
     */
    public void loadChallenges() {
        observer.requestControllerDidReceiveResponse(this);
    }

    /**
     * @return the loaded challenges: always none
     */
    public List<Challenge> getChallenges() {
        return Collections.emptyList();
    }
}
