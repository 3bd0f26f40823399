/*
 * Stand-in for the outside leaderboard package com.scoreloop.client.android.ui (served by no registry).
 * get() always answers the one manager, without any init, and never throws. Awards are remembered as
 * achieved in memory for the process (thread-safe); onGamePlayEnded does nothing.
 */
package com.scoreloop.client.android.ui;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds the one manager.
 */
public final class ScoreloopManagerSingleton {

    private static final Set<String> AWARDS = Collections.synchronizedSet(new HashSet<String>());

    private static final ScoreloopManager MANAGER = new ScoreloopManager() {

        @Override
        public void onGamePlayEnded(final Double score, final Integer mode) {
        }

        @Override
        public boolean isAwardAchieved(final String awardId) {
            return AWARDS.contains(awardId);
        }

        @Override
        public void achieveAward(final String awardId, final boolean showToast, final boolean submitNow) {
            // Ignores showToast and submitNow, so no toast appears and nothing is submitted; the
            // library's manager does both when they are set.
            AWARDS.add(awardId);
        }
    };

    private ScoreloopManagerSingleton() {
    }

    /**
     * @return the one manager
     */
    public static ScoreloopManager get() {
        return MANAGER;
    }

    /**
     * Forgets all achieved awards (for tests).
     */
    public static void reset() {
        AWARDS.clear();
    }
}
