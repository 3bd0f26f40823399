/*
 * Stand-in for the outside leaderboard package com.scoreloop.client.android.core (served by no registry).
 * A score: its result, its user and, once ranked, its 1-based rank.
 */
package com.scoreloop.client.android.core.model;

public class Score {

    private final Double result;
    private final User user;
    private Integer rank;

    public Score(final Double result, final User user) {
        this.result = result;
        this.user = user;
    }

    public Double getResult() {
        return result;
    }

    public User getUser() {
        return user;
    }

    /**
     * @return the 1-based rank, or null before the score is ranked
     */
    public Integer getRank() {
        return rank;
    }

    public void setRank(final Integer rank) {
        this.rank = rank;
    }
}
