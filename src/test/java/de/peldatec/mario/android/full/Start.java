/*
 * Starts the launcher activity under Robolectric at a landscape 480 by 320 dp size, using native
 * graphics so drawing produces real pixels. It prints the visible view tree of the window and of
 * each showing dialog, then draws the window with every showing dialog centred on top into one
 * bitmap and saves that as a PNG. print is the shared tree walker, and unlike collect in the other
 * tests it skips the whole subtree of a hidden view.
 */
package de.peldatec.mario.android.full;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the program as Android does: the launcher activity under Robolectric, its host here. Prints what the
 * screen then shows and saves it as target/screen.png. Run it with the README's start command; it is not part
 * of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class Start {

    @Test
    public void start() throws Exception {
        final MobileMarioFull activity = Robolectric.buildActivity(MobileMarioFull.class).setup().get();
        final View screen = activity.getWindow().getDecorView();
        // Sized from the decor view, which setup() has already laid out; at mdpi one dp is one
        // pixel, so this is 480 by 320.
        final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);

        System.out.println("Screen of " + activity.getTitle() + ":");
        print(screen, "  ");
        // The screen is drawn first so the dialogs end up on top of it.
        screen.draw(canvas);
        for (final Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                final View content = dialog.getWindow().getDecorView();
                System.out.println("Dialog" + (dialog instanceof AlertDialog
                        ? " '" + ((TextView) content.findViewById(android.R.id.message)).getText() + "'" : "") + ":");
                print(content, "  ");
                canvas.save();
                // Centres each dialog: for a 300-pixel-wide dialog on the 480-pixel bitmap, x
                // moves by (480 - 300) / 2 = 90; save and restore undo the shift before the next
                // dialog.
                canvas.translate((bitmap.getWidth() - content.getWidth()) / 2f, (bitmap.getHeight() - content.getHeight()) / 2f);
                content.draw(canvas);
                canvas.restore();
            }
        }
        // FileOutputStream throws if the target directory does not exist.
        final File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }

    /**
     * Print the visible views of a tree, one per line
     */
    private static void print(final View view, final String indent) {
        // A hidden view ends the walk for its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = indent + view.getClass().getSimpleName();
        // Views without an id have View.NO_ID (-1), so only positive ids are looked up.
        if (view.getId() > 0) {
            try {
                // getResourceEntryName throws a RuntimeException for ids with no resource entry,
                // such as generated ids; the line then goes out without a name.
                line += " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                // an id without a name
            }
        }
        // Empty text adds nothing to the line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line += " '" + ((TextView) view).getText() + "'";
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
