/*
 * Stand-in for the outside leaderboard package com.scoreloop.client.android.core (served by no registry).
 * There is no challenge service: it holds no challenges.
 */
package com.scoreloop.client.android.core.controller;

import com.scoreloop.client.android.core.model.Challenge;

import java.util.Collections;
import java.util.List;

/**
 * The user's challenges; there are none.
 */
public class ChallengesController extends RequestController {

    public ChallengesController(final RequestControllerObserver observer) {
        super(observer);
    }

    /**
     * @return the loaded challenges: always none
     */
    public List<Challenge> getChallenges() {
        // The library returns the challenges loaded from its server.
        return Collections.emptyList();
    }
}
