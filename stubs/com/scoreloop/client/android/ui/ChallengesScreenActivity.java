/*
 * Stand-in for the outside leaderboard package com.scoreloop.client.android.ui (served by no registry).
 * An empty screen: it shows no challenges.
 */
package com.scoreloop.client.android.ui;

import android.app.Activity;

/**
 * An activity with no layout or content, unlike the library's screen, which lists the user's
 * challenges.
 */
public class ChallengesScreenActivity extends Activity {
}
