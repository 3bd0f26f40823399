package de.peldatec.common.game.android;

import android.widget.Toast;

import de.peldatec.common.android.AndroidUtils;

/**
 * Notifies the user that a restart is required to apply some options
 *
 */
class RestartNotifier implements Runnable {

    final GameActivity activity;

    RestartNotifier(final GameActivity activity) {
        this.activity = activity;
    }

    /**
     * Shows the string under key msg_restartToApply as a long toast each time it runs.
     */
    public void run() {
        AndroidUtils.showToast(activity, activity.getString("msg_restartToApply"), Toast.LENGTH_LONG);
    }
}
