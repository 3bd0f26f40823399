package de.peldatec.mario.android;

import android.widget.Toast;

import de.peldatec.common.android.MessageUtils;

/**
 * Called when a purchase is finished.
 *
 */
class PurchaseFinishedListener implements com.android.vending.billing.a.h {

    final MobileMario mario;

    /**
     * Create a new listener
     *
     * @param mario related game
     */
    PurchaseFinishedListener(final MobileMario mario) {
        this.mario = mario;
    }

    /**
     * Update the user's data
     *
     * @param result result of the operation
     * @param purchase related purchase in case of a successful operation
     */
    @Override
    public void a(final com.android.vending.billing.a.b result, final com.android.vending.billing.a.t purchase) {
        // On the error branch the purchase is never read, so it is dereferenced only when the
        // operation did not fail.
        if (result.c()) {
            // handle error here
            MessageUtils.showToast(mario, mario.getResourceString("msg_purchaseNotFinished"), Toast.LENGTH_LONG);
            // The game is only touched while its loop runs; otherwise the toast is the only
            // reaction.
            if (mario.gameLoop != null && mario.gameLoop.isRunning()) {
                ((MobileMarioGame) mario.getGame()).useEnergyShield(false);
            }
        } else if (purchase.a().equals("de.project.mario.android.livesavers5") || purchase.a().equals("de.project.mario.android.livesavers25") || purchase.a().equals("de.project.mario.android.livesavers75")) {
            // consume the purchased LiveSavers using our purchase observer
            mario.scoreloopClient.d();
            // Only the three LiveSaver products are handed on with the purchase observer; any
            // other product is ignored here.
            mario.scoreloopClient.a(purchase, mario.purchaseObserver);
        }
    }
}
