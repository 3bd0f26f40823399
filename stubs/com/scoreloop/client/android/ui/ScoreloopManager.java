/*
 * Stand-in for the outside leaderboard package com.scoreloop.client.android.ui (served by no registry).
 * What the game asks of the leaderboard service.
 */
package com.scoreloop.client.android.ui;

public interface ScoreloopManager {

    void onGamePlayEnded(Double score, Integer mode);

    boolean isAwardAchieved(String awardId);

    void achieveAward(String awardId, boolean showToast, boolean submitNow);
}
