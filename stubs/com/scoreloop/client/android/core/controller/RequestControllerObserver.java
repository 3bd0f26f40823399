/*
 * Stand-in for the outside leaderboard package com.scoreloop.client.android.core (served by no registry).
 * Told the outcome of a request; the stand-in controllers answer synchronously.
 */
package com.scoreloop.client.android.core.controller;

public interface RequestControllerObserver {

    void requestControllerDidReceiveResponse(RequestController requestController);

    void requestControllerDidFail(RequestController requestController, Exception exception);
}
