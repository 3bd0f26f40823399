package de.peldatec.common.game.android;

import android.content.Context;

/**
 * Holder of an Android context
 * 
 */
public interface ContextHolder {

    /**
     * Returns the Android context
     * 
     * @return the context
     */
    Context getAppContext();
    /**
     * Shared bitmap cache, whose entries are measured in bytes.
     */
    BitmapCache getBitmapCache();
}
