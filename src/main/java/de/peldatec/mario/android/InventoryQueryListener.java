package de.peldatec.mario.android;

import de.peldatec.common.android.MessageUtils;

/**
 * Listener to observe the result of initial inventory query
 */
class InventoryQueryListener implements com.android.vending.billing.a.i {

    final MobileMario mario;

    /**
     * Create a new queryListener
     *
     * @param mario related mario
     */
    InventoryQueryListener(final MobileMario mario) {
        this.mario = mario;
    }

    /**
     * Update the user's data
     *
     * @param result result of inventory query
     * @param inventory the user's inventory
     */
    @Override
    public void a(final com.android.vending.billing.a.b result, final com.android.vending.billing.a.e inventory) {
        if (result.c()) {
            // handle error
            MessageUtils.showMessageDialog(mario, mario.getResourceString("title_error"), "Failed to query inventory: " + result);
        } else {
            // At most one pack is handed on per call, checked in the order 5, 25, 75; other owned
            // packs are not passed on by this call.
            if (inventory.b("de.project.mario.android.livesavers5")) {
                mario.scoreloopClient.d();
                mario.scoreloopClient.a(inventory.a("de.project.mario.android.livesavers5"), mario.purchaseObserver);
            } else if (inventory.b("de.project.mario.android.livesavers25")) {
                mario.scoreloopClient.d();
                mario.scoreloopClient.a(inventory.a("de.project.mario.android.livesavers25"), mario.purchaseObserver);
            } else if (inventory.b("de.project.mario.android.livesavers75")) {
                mario.scoreloopClient.d();
                mario.scoreloopClient.a(inventory.a("de.project.mario.android.livesavers75"), mario.purchaseObserver);
            }
        }
    }
}
