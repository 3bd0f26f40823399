/*
 * Stand-in for the outside leaderboard package com.scoreloop.client.android.core (served by no registry).
 * A user; users are equal only to themselves.
 */
package com.scoreloop.client.android.core.model;

public class User {
}
