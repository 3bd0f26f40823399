/*
 * Stand-in for the outside leaderboard package com.scoreloop.client.android.core (served by no registry).
 * The one session of the process, with its one user.
 */
package com.scoreloop.client.android.core.model;

public final class Session {

    private static final Session CURRENT = new Session();

    private final User user = new User();

    private Session() {
    }

    /**
     * @return the one session
     */
    public static Session getCurrentSession() {
        return CURRENT;
    }

    /**
     * @return the session's user
     */
    public User getUser() {
        return user;
    }
}
