/*
 * Starts the launcher activity under Robolectric as Android would and checks what its launch,
 * licence check, ad callbacks and back key lead to. The helpers walk the recorded dialogs and the
 * view tree. messages() and dialogWith read only the dialogs that are still showing, because
 * Robolectric keeps every dialog shown so far. collect gathers visible views of one class from a
 * whole window. Each test builds its own activity, but preferences persist within a test, and the
 * second launch in the first test relies on that.
 */
package de.peldatec.mario.android.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Launch, licence check, ads and exit, through the launcher activity as Android starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileMarioFullTest {

    @Test
    public void launchShowsSplashAndFirstStartDialogsOncePerVersion() {
        // First start with fresh preferences.
        final MobileMarioFull first = Robolectric.buildActivity(MobileMarioFull.class).setup().get();

        final List<ImageButton> buttons = new ArrayList<>();
        collect(first.getWindow().getDecorView(), ImageButton.class, buttons);
        assertEquals("Play, More apps, Settings, Menu, Challenges", 5, buttons.size());
        // On first start three alert dialogs are open: the welcome and new-in-version messages,
        // plus the licence dialog that every start shows.
        assertEquals(3, messages().size());
        assertTrue(messages().contains(first.getLocalizedString("msg_welcomeAll")));
        assertTrue(messages().contains(first.getLocalizedString("msg_newInVersion")));

        // Clears the recorded dialogs, so messages() sees only what the second launch opens.
        ShadowDialog.reset();
        Robolectric.buildActivity(MobileMarioFull.class).setup();
        assertEquals("only the licence dialog on the next start", 1, messages().size());
        // Both launches are counted under launch_count in the apprater preferences.
        assertEquals(2, first.getSharedPreferences("apprater", Context.MODE_PRIVATE).getLong("launch_count", 0));
    }

    @Test
    public void unlicensedCopyEndsOnDismiss() {
        final MobileMarioFull activity = Robolectric.buildActivity(MobileMarioFull.class).setup().get();
        // dialogWith fails the test if no showing dialog has exactly this localized message.
        final AlertDialog licence = dialogWith(activity.getLocalizedString("msg_notLicensed"));

        assertEquals(activity.getLocalizedString("title_error"), Shadows.shadowOf(licence).getTitle().toString());
        // The process lives on while the licence dialog is open.
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        licence.dismiss();
        ShadowLooper.idleMainLooper();
        // The dismissal listener runs on the main looper, and once it has run the process is
        // killed.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void failedInterstitialFallsBackToAnotherAdAndABanner() {
        final MobileMarioFull activity = Robolectric.buildActivity(MobileMarioFull.class).setup().get();
        // Reads the private field by reflection so the test can call the ad callbacks directly.
        final ChartboostDelegate delegate = ReflectionHelpers.getField(activity, "chartBoostDelegate");

        // The first failed interstitial makes the activity add a banner.
        delegate.didFailToLoadInterstitial("Interlevel", CBError.CBImpressionError.INTERNAL);
        // a second cached location fails as well: still one banner
        delegate.didFailToLoadInterstitial("GO", CBError.CBImpressionError.INTERNAL);
        final List<AdView> banners = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), AdView.class, banners);
        // Only visible AdViews are counted, so a second failure must not add another visible
        // banner.
        assertEquals(1, banners.size());
    }

    @Test
    public void backAsksBeforeExitAndNoStays() {
        final MobileMarioFull activity = Robolectric.buildActivity(MobileMarioFull.class).setup().get();

        activity.onBackPressed();
        final AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals("Yes", exit.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // No closes the exit dialog; the activity must keep running.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());
    }

    /**
     * Messages of the alert dialogs now showing
     */
    private static List<String> messages() {
        final List<String> messages = new ArrayList<>();
        for (final Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dismissed dialogs stay in getShownDialogs, so only the ones still showing are read.
            if (dialog.isShowing() && dialog instanceof AlertDialog) {
                messages.add(((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            }
        }
        return messages;
    }

    private static AlertDialog dialogWith(final String message) {
        for (final Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The message must match exactly, and the first showing match is returned.
            if (dialog.isShowing() && message.equals(((TextView) dialog.findViewById(android.R.id.message)).getText().toString())) {
                return (AlertDialog) dialog;
            }
        }
        throw new AssertionError("no dialog '" + message + "'");
    }

    /**
     * Collect the visible views of a class in a tree
     */
    private static <T extends View> void collect(final View view, final Class<T> type, final List<T> found) {
        // Visibility is checked only when a view is added; the children of a hidden group are
        // still visited.
        if (view.getVisibility() == View.VISIBLE && type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
