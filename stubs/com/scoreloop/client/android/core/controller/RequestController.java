/*
 * Stand-in for the outside leaderboard package com.scoreloop.client.android.core (served by no registry).
 * Base of the request controllers; it holds the observer to answer.
 */
package com.scoreloop.client.android.core.controller;

public abstract class RequestController {

    final RequestControllerObserver observer;

    RequestController(final RequestControllerObserver observer) {
        this.observer = observer;
    }
}
