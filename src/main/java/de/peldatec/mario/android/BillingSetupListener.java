package de.peldatec.mario.android;

/**
 * Listener to observe the result of setting up the billing service
 *
 */
class BillingSetupListener implements com.android.vending.billing.a.l {

    final MobileMario mario;

    /**
     * Create a new setupListener
     *
     * @param mario related mario
     */
    BillingSetupListener(final MobileMario mario) {
        this.mario = mario;
    }

    /**
     * Continue setup of the billing support if the helper could successfully be set up
     *
     * @param result result of operation
     */
    @Override
    public void a(final com.android.vending.billing.a.b result) {
        // Both conditions must hold; if either fails, setup stops here without any message.
        if (result.b() && mario.scoreloopClient.a()) {
            mario.scoreloopClient.d();
            mario.scoreloopClient.a(mario.billingHelper);
        }
    }
}
