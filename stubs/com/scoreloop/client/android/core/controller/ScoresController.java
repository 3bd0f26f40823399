/*
 * Stand-in for the outside leaderboard package com.scoreloop.client.android.core (served by no registry).
 * Submitted scores are kept in memory for the process (no server). submitScore keeps the score and then
 * answers its observer at once with all kept scores, ranked.
 */
package com.scoreloop.client.android.core.controller;

import com.scoreloop.client.android.core.model.Score;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Submits scores and lists them ranked.
 */
public class ScoresController extends RequestController {

    private static final List<Score> KEPT = new ArrayList<Score>();

    public ScoresController(final RequestControllerObserver observer) {
        super(observer);
    }

    /**
     * Keeps the score, then tells the observer.
     *
     * @param score score to submit
     */
    public void submitScore(final Score score) {
        synchronized (KEPT) {
            KEPT.add(score);
        }
        // The observer is answered inside submitScore, on the caller's thread, whereas the library
        // sends the score to its server and answers later.
        observer.requestControllerDidReceiveResponse(this);
    }

    /**
     * @return all kept scores, highest result first, each with its 1-based rank set
     */
    public List<Score> getScores() {
        synchronized (KEPT) {
            final List<Score> ranked = new ArrayList<Score>(KEPT);
            Collections.sort(ranked, new Comparator<Score>() {

                @Override
                public int compare(final Score s1, final Score s2) {
                    return s2.getResult().compareTo(s1.getResult());
                }
            });
            for (int n = 0; n < ranked.size(); n++) {
                ranked.get(n).setRank(n + 1);
            }
            return ranked;
        }
    }

    /**
     * Forgets all kept scores (for tests).
     */
    public static void reset() {
        synchronized (KEPT) {
            KEPT.clear();
        }
    }
}
