/*
 * Shows an error dialog built from the activity's localized strings plus the error text, with an
 * ErrorDialogDismissListener attached. If building or showing the dialog throws, it prints both
 * causes to stderr and kills the app process.
 */
package de.peldatec.common.android;

import android.app.AlertDialog;

/**
 * Shows an error dialog
 * 
 */
class ErrorDialogTask implements Runnable {

    final ActivityExt activity;
    final Throwable error;

    /** Creates a new instance of ErrorDialogTask */
    ErrorDialogTask(ActivityExt activity, Throwable error) {
        this.activity = activity;
        this.error = error;
    }

    /**
     * Display the error dialog
     */
    @Override
    public void run() {
        try {
            final AlertDialog alert = DialogHelper.createAlertDialog(activity,
                    activity.getLocalizedString("title_error"), activity.getLocalizedString("msg_couldNotInitialize") + error);

            // The listener is given this task, so it can reach the activity and the error.
            alert.setOnDismissListener(new ErrorDialogDismissListener(this));

            alert.show();

            error.printStackTrace();
        } catch (Throwable e) {
            // Reached when any step of building, wiring or showing the dialog throws.
            System.err.println("Could not show GUI error message due to " + e + "!\nFailed to initialize the game due to the following error:\n");

            error.printStackTrace();

            System.err.println("Now killing app process.");
            // Ends the process once the error has been printed to stderr.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
