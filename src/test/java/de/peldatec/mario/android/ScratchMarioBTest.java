package de.peldatec.mario.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import de.peldatec.mario.android.full.MobileMarioFull;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScratchMarioBTest {
    @Test
    public void probe() throws Exception {
        final MobileMario activity = Robolectric.buildActivity(MobileMarioFull.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (Dialog d : ShadowDialog.getShownDialogs()) System.out.println("dialog " + d + " showing " + d.isShowing() + " " + (d instanceof android.app.AlertDialog ? shadowOf((android.app.AlertDialog) d).getTitle() : ""));
        activity.selectLevel(0);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog help = ShadowDialog.getLatestDialog();
        System.out.println("latest " + shadowOf((android.app.AlertDialog) help).getTitle());
        help.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        MobileMarioGame game = (MobileMarioGame) activity.getGame();
        System.out.println("game " + game + " running " + (game != null && game.isRunning()) + " view " + (game != null ? game.getDisplay() : null));
        Thread.sleep(500);
        System.out.println("player " + game.getLevel().getOverlay().getX() + "," + game.getLevel().getOverlay().getY() + " layout " + activity.getButtonLayout() + " large " + game.isLargeScreen());
        for (Thread t : Thread.getAllStackTraces().keySet()) for (StackTraceElement e : t.getStackTrace()) if (e.getMethodName().equals("runLoop")) System.out.println("loop thread " + t);
        game.stop();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
