package de.peldatec.common.game.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import de.peldatec.common.android.ActivityExt;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Walks through the button names passed in the start intent one at a time and records the key
 * pressed for each. When the last name is passed, it returns the key-to-name table as the activity
 * result.
 */
public class ButtonAssignmentDialog extends ActivityExt {

    /**
     * list of button names to assign
     */
    private final Vector<String> buttonNames = new Vector<String>();
    /**
     * Maps a key code (boxed to Integer) to the button name it was assigned to. A key can
     * therefore serve only one button.
     */
    private final Hashtable assignments = new Hashtable();
    /**
     * Index into buttonNames of the button currently waiting for a key. Once it equals the size,
     * the dialog has finished.
     */
    private int currentIndex = 0;
    /**
     * error message shown for the current button, null if there is none
     */
    private String errorMessage = null;

    /**
     * Menu and back are never assignable, so the user can always open the menu and leave the
     * dialog. Game views use the same test to decide which keys they take before the IME.
     */
    public static boolean isAssignableKey(int keyCode) {
        // the menu and back keys cannot be assigned
        return keyCode != KeyEvent.KEYCODE_MENU && keyCode != KeyEvent.KEYCODE_BACK;
    }

    private boolean isKeyAssigned(int keyCode) {
        return this.assignments.containsKey(keyCode);
    }

    /**
     * A key that is already used leaves the current button in place and shows an error. A
     * non-assignable key is ignored without any message. Nothing happens once all buttons have
     * been handled.
     */
    private void assignKey(int keyCode) {
        synchronized (this) {
            if (currentIndex < this.buttonNames.size()) {
                if (this.isKeyAssigned(keyCode)) {
                    this.errorMessage = getStringRes("msg_keyAlreadyInUse");
                    this.showCurrentButton();
                } else if (isAssignableKey(keyCode)) {
                    this.assignments.put(keyCode, this.buttonNames.elementAt(this.currentIndex));
                    advanceToNextButton();
                }
            }
        }
    }

    /**
     * Skip the current button
     */
    void onButtonClick() {
        advanceToNextButton();
    }

    /**
     * Moves on without assigning anything, so calling this directly leaves the current button
     * unassigned. The error is cleared so it does not carry over to the next button.
     */
    final void advanceToNextButton() {
        synchronized (this) {
            // advance to next button
            this.currentIndex++;
            this.errorMessage = null;

            if (this.currentIndex < this.buttonNames.size()) {
                this.showCurrentButton();
            } else {
                final Intent intent = new Intent();

                // The extra name is the package name plus ".buttonAssignments" and must match the
                // one GameActivity.onActivityResult reads. Hashtable is Serializable, so it can
                // travel as an extra.
                intent.putExtra(this.getClass().getPackage().getName() + ".buttonAssignments", this.assignments);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Builds the resource name by lowercasing and keeping only letters and '_'. For example "Fire
     * 2" becomes "fire", which looks up "btn_fire". If no such string exists, the raw name is
     * shown.
     */
    private void showCurrentButton() {
        // show current button
        final String currentButton = this.buttonNames.elementAt(this.currentIndex);
        // convert text to resource name
        final String caption = currentButton.toLowerCase();
        final StringBuilder resName = new StringBuilder();

        for (int i = 0; i < caption.length(); ++i) {
            final char c = caption.charAt(i);

            if (Character.isLetter(c) || c == '_') {
                resName.append(c);
            }
        }

        String name;

        if (getStringRes("btn_" + resName.toString()) != null) {
            name = getStringRes("btn_" + resName.toString());
        } else {
            name = currentButton;
        }

        final TextView buttonText = (TextView) findViewById(getResourceId("buttonText", "id"));

        buttonText.setText(name);

        final TextView errorText = (TextView) findViewById(getResourceId("errorText", "id"));

        errorText.setText(null == this.errorMessage ? "" : this.errorMessage);

        // make sure the dialog is resized if the text on the buttons changes
        findViewById(getResourceId("buttonAssignment", "id")).requestLayout();
    }

    // <editor-fold defaultstate="collapsed" desc="activity methods">
    /**
     * Called when the activity is started.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String packageName = getClass().getPackage().getName();

        // The extra name must match the one GameActivity.startButtonAssignment uses.
        this.buttonNames.addAll(Arrays.asList(getIntent().getStringArrayExtra(packageName + ".buttons")));

        this.setContentView(getResourceId("buttonassignmentdialog", "layout"));
        findViewById(getResourceId("skip", "id")).setOnClickListener(new ButtonDialogClickListener(this));

        // Reads element currentIndex (0 here), so at least one button name is expected.
        this.showCurrentButton();
    }

    /**
     * A key was pressed
     * @param keyCode code of the key
     * @param event event that was generated
     * @return  {@code true} if the event was processed, {@code false} otherwise
     * @see Activity#onKeyDown(int, android.view.KeyEvent) 
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        this.assignKey(keyCode);

        // True whenever the key now has an assignment, whether it was just added or already taken,
        // so the press is consumed. Other keys, such as back, get the default handling.
        return this.isKeyAssigned(keyCode) || super.onKeyDown(keyCode, event);
    }
    // </editor-fold>
}
