package de.peldatec.mario.android;

import android.content.SharedPreferences;

import de.peldatec.common.android.MessageUtils;

/**
 * Listener to observe a purchase to be used as LiveSavers
 *
 */
class LiveSaverPurchaseListener implements com.android.vending.billing.a.o {

    final MobileMario mario;

    /**
     * Create a new observer
     *
     * @param mario related game
     */
    LiveSaverPurchaseListener(final MobileMario mario) {
        this.mario = mario;
    }

    /**
     * Add the purchased LiveSavers to the mario.
     *
     * @param p purchased electronic product
     * @param r result of the purchase request
     */
    @Override
    public void a(final com.android.vending.billing.a.t p, final com.android.vending.billing.a.b r) {
        if (r.b()) {
            // Product ids map to 5, 25 or 75 LiveSavers; any other id yields 0.
            final int nr = "de.project.mario.android.livesavers5".equals(p.a()) ? 5 : "de.project.mario.android.livesavers25".equals(p.a()) ? 25 : "de.project.mario.android.livesavers75".equals(p.a()) ? 75 : 0;

            // Only the three known product ids change the stored count, so an unknown product
            // leaves the settings untouched.
            if ("de.project.mario.android.livesavers5".equals(p.a()) || "de.project.mario.android.livesavers25".equals(p.a()) || "de.project.mario.android.livesavers75".equals(p.a())) {
                // The pack is added to the stored count; if none is stored yet, the ad group value
                // is the starting count, e.g. ad group 3 plus a 25 pack stores 28.
                final int liveSavers = nr + mario.getSettings().getInt("LiveSavers", mario.getAdGroup());
                final SharedPreferences.Editor e = mario.getSettings().edit();
                e.putInt("LiveSavers", liveSavers);
                e.commit();

                // Only a running game loop is touched, so a purchase outside a game just updates
                // the stored count.
                if (mario.gameLoop != null && mario.gameLoop.isRunning()) {
                    ((MobileMarioGame) mario.getGame()).useEnergyShield(false);
                }
            }
        } else {
            MessageUtils.showMessageDialog(mario, mario.getResourceString("title_error"), "Error while using purchased goods: " + r);
        }
    }
}
