package de.peldatec.mario.android.full;

import android.app.AlertDialog;

import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.p;
import com.android.vending.licensing.v;

import de.peldatec.common.android.DialogHelper;

/**
 * Callback to check license permissions.
 */
class LicenseCallback implements p {
	
	final MobileMarioFull activity;

	/**
	 * Private, so instances can only be created inside this class.
	 */
	private LicenseCallback(final MobileMarioFull activity) {
		this.activity = activity;
	}

	/**
	 * Starts a licence check whose answer goes to a new callback for the given activity.
	 */
	static void check(final MobileMarioFull activity) {
		new LicenseChecker(activity).checkAccess(new LicenseCallback(activity));
	}
	
	@Override
	public void a() {
		// Every handler does nothing once the activity is finishing.
		if (!this.activity.isFinishing()) {
			System.out.println("License verified successfully.");
		}
	}

	@Override
	public void b() {
		if (!this.activity.isFinishing()) {
			// Runs before the dialog is shown, because dismissing the dialog kills the process.
			if (MobileMarioFull.needsCleanup(this.activity)) {
				MobileMarioFull.cleanup(this.activity);
			}
			// show the error and exit once it gets dismissed
			final AlertDialog dialog = DialogHelper.createDialog(
                  this.activity,
					this.activity.getLocalizedString("title_error"),
					this.activity.getLocalizedString("msg_notLicensed"));
			dialog.setOnDismissListener(new ExitOnDismissListener(this));
			dialog.show();
		}
	}

	@Override
	public void a(final v e) {
		if (!this.activity.isFinishing()) {
			System.out.println("License verification failed with error code " + e + "!");
		}
	}
}
