/*
 * Turns raw motion events into presses of the game's ControlButtons. With button layout 5,
 * handleTouch maps each pointer that goes down to down or jump by the half of the view it touches,
 * and remembers it by pointer id. Each pointer then releases exactly its own button, in whatever
 * order the fingers lift. handleTrackball needs no state: it presses direction buttons for a fixed
 * hold time and lets them expire.
 */
package de.peldatec.mario.android;

import android.view.MotionEvent;

import de.peldatec.common.game.android.GameView;
import de.peldatec.common.game.android.controls.ControlButton;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles the touches on the play area and the trackball for the game views.
 * With button layout 5 the screen is split into two tap targets, as the tap target info on the
 * first level shows: a tap on the left half ducks, a tap on the right half jumps.
 * The buttons are read from the game when an event arrives, because the views, and so this
 * controller, are created before the game's fields are set.
 */
class TouchController {

    /**
     * time in milliseconds a button stays pressed after a trackball movement
     */
    private static final long TRACKBALL_HOLD = 300;

    /**
     * Set once in the constructor. The view argument is not stored, because each call passes the
     * view the event came from.
     */
    final MobileMarioGame game;
    /**
     * the buttons held by the pointers, by pointer id
     */
    private final Map<Integer, ControlButton> pressedButtons = new HashMap<>();

    /**
     * Create a new controller
     *
     * @param game the game whose buttons are pressed
     * @param view the view which receives the events; each event names it again
     */
    TouchController(final MobileMarioGame game, final GameView view) {
        this.game = game;
    }

    /**
     * Handle a touch on the play area
     *
     * @param event the touch event
     * @param view  the view which received the event
     * @return true if the touch was consumed, false to let the on-screen controls handle it
     */
    boolean handleTouch(final MotionEvent event, final GameView view) {
        // In other layouts the event is passed on to the on-screen controls. The layout is checked
        // on every event, so a change in the settings applies without a new controller.
        if (this.game.activity.getButtonLayout() != 5) {
            return false;
        }

        // ACTION_MASK strips the pointer index bits. Example: a second finger going down arrives
        // as 0x0105, which masks to ACTION_POINTER_DOWN (5) with index 1 after the shift.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        final int index = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // Pointer ids stay fixed for the whole touch, while indexes can shift as other pointers
        // lift; this is why the map is keyed by id.
        final Integer pointerId = Integer.valueOf(event.getPointerId(index));

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Example: on a view 800 pixels wide, x 399.5 is below 400 and presses down, while
                // x 400 presses jump.
                final ControlButton button = event.getX(index) < view.getWidth() / 2f ? this.game.downButton : this.game.jumpButton;

                button.press();
                this.pressedButtons.put(pointerId, button);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // A pointer that went down while another layout was active was never recorded, so
                // remove can return null here.
                final ControlButton released = this.pressedButtons.remove(pointerId);

                if (released != null) {
                    released.releaseIfHeld();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // After a cancel no up events follow, so both buttons are released and every
                // pointer is forgotten.
                this.game.downButton.releaseIfHeld();
                this.game.jumpButton.releaseIfHeld();
                this.pressedButtons.clear();
                break;
            default:
                break;
        }
        // In layout 5 every event is consumed, including moves, which change nothing.
        return true;
    }

    /**
     * Handle a trackball event: a movement presses left, right, jump (up) or down for a moment,
     * a press on the trackball jumps.
     *
     * @param event the trackball event
     * @return true if the event was consumed
     */
    boolean handleTrackball(final MotionEvent event) {
        final MobileMarioGame game = this.game;

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Trackball x and y are relative movements. The opposite horizontal button is
                // released at once, so reversing the roll does not leave left and right held
                // together.
                if (event.getX() < 0) {
                    game.rightButton.releaseNow();
                    game.leftButton.pressFor(TRACKBALL_HOLD);
                } else if (event.getX() > 0) {
                    game.leftButton.releaseNow();
                    game.rightButton.pressFor(TRACKBALL_HOLD);
                }
                // Vertical movement is checked on its own, so a diagonal roll presses a direction
                // and jump or down together.
                if (event.getY() < 0) {
                    game.jumpButton.pressFor(TRACKBALL_HOLD);
                } else if (event.getY() > 0) {
                    game.downButton.pressFor(TRACKBALL_HOLD);
                }
                return true;
            case MotionEvent.ACTION_DOWN:
                game.jumpButton.pressFor(TRACKBALL_HOLD);
                return true;
            // Other trackball actions, such as the release of the ball, are not consumed.
            default:
                return false;
        }
    }
}
