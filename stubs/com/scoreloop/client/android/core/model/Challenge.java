/*
 * Stand-in for the outside leaderboard package com.scoreloop.client.android.core (served by no registry).
 * A challenge: its winner and its prize.
 */
package com.scoreloop.client.android.core.model;

public class Challenge {

    private final User winner;
    private final Money prize;

    public Challenge(final User winner, final Money prize) {
        this.winner = winner;
        this.prize = prize;
    }

    public User getWinner() {
        return winner;
    }

    public Money getPrize() {
        return prize;
    }
}
