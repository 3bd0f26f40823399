package de.peldatec.mario.android.full;

import android.content.DialogInterface;

/**
 * Exit the application if the user dismisses the dialog.
 * Used when the user is not properly licensed.
 */
class ExitOnDismissListener implements DialogInterface.OnDismissListener {

	final LicenseCallback owner;

	ExitOnDismissListener(final LicenseCallback owner) {
		this.owner = owner;
	}

	/**
	 * Kills the process however the dialog was closed.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Don't stick around, exit the application immediately.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
