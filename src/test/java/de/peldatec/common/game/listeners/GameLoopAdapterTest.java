/*
 * Adds an anonymous GameLoopAdapter that overrides only the game over and game ended callbacks to
 * the engine of a launched activity, then notifies and stops the loop. The recorded list proves
 * the order: notifyListeners(1) reaches onGameOver with 1 as the reason, then stop reaches
 * onGameEnded.
 */
package de.peldatec.common.game.listeners;

import static org.junit.Assert.assertEquals;

import de.peldatec.common.game.android.GameLoop;
import de.peldatec.mario.android.full.MobileMarioFull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The game loop's events reach the game callbacks of an adapter, as the highscore listener needs.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLoopAdapterTest {

    @Test
    public void gameOverNotificationAndStopReachTheGameCallbacks() {
        final GameLoop loop = Robolectric.buildActivity(MobileMarioFull.class).setup().get().getEngine();
        final List<String> calls = new ArrayList<String>();

        loop.addListener(new GameLoopAdapter() {

            @Override
            public void onGameOver(final GameLoop l, final Object reason) {
                // The reason is recorded through string concatenation, so the reason 1 shows as
                // "over 1".
                calls.add("over " + reason);
            }

            @Override
            public void onGameEnded(final GameLoop l) {
                calls.add("ended");
            }
        });
        // A single notification with the argument 1 arrives as one onGameOver call, whose reason
        // is that 1.
        loop.notifyListeners(1);
        loop.stop();

        assertEquals(Arrays.asList("over 1", "ended"), calls);
    }
}
