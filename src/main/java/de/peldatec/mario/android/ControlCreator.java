package de.peldatec.mario.android;

import android.graphics.Matrix;

import de.peldatec.common.game.android.controls.ButtonDrawable;
import de.peldatec.common.game.android.controls.Control;
import de.peldatec.common.game.android.controls.JoystickDrawable;

/**
 * Creates a control element
 */
class ControlCreator implements Runnable {

    final MobileMarioGame game;
    final Matrix matrix;
    final Control[] controls;
    /**
     * index in the control array
     */
    private int index;

    ControlCreator( final MobileMarioGame game, final Matrix matrix, final Control[] controls ) {
        this.game = game;
        this.matrix = matrix;
        this.controls = controls;
    }

    /**
     * Set the index in the control array
     *
     * @param index the index to use
     * @return this runnable
     */
    public Runnable withIndex( final int index ) {
        // This changes the shared instance and returns it. If one creator is posted several times
        // before running, every run uses the last index.
        this.index = index;
        return this;
    }

    @Override
    public void run() {
        try {
            // Index 0 creates the joystick. Any other index creates a button from entry index - 1
            // of the name and action arrays, e.g. index 2 uses entry 1.
            if ( this.index == 0 ) {
                final JoystickDrawable joystick = new JoystickDrawable( this.game, "joystick1b.png", "joystick2.png", this.matrix );

                // 128 of 255 draws the control half transparent over the game.
                joystick.setAlpha( 128 );
                joystick.addListener( this.game.controller );
                joystick.setDirection( 1 );
                this.controls[this.index] = joystick;
            } else {
                final ButtonDrawable button = new ButtonDrawable( this.game, MobileMarioGame.buttonImageNames[this.index - 1], this.matrix );

                button.setActions( this.game.buttonCombinations[this.index - 1] );
                button.setAlpha( 128 );
                this.controls[this.index] = button;
            }
        } catch ( Exception ex ) {
            // the control could not be created and stays unavailable
        }
    }
}
