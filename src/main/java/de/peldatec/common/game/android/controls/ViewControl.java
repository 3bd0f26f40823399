package de.peldatec.common.game.android.controls;

import android.widget.ImageView;

/**
 * A control that is rendered as Android views
 *
 */
public interface ViewControl extends Control {

    ImageView[] getViews();

    /**
     * Called after the container has positioned this control's views.
     */
    void applyLayout();
}
