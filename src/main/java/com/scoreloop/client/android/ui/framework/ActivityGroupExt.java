/*
 * Extends ActivityGroup with lookups of resources by name in the app's own package. getResourceId
 * resolves a name and type to an identifier, and getResourceString uses it for the string type,
 * returning null instead of throwing when nothing matches.
 */
package com.scoreloop.client.android.ui.framework;

import android.app.ActivityGroup;
import android.content.res.Resources;

public class ActivityGroupExt extends ActivityGroup {
    public ActivityGroupExt(final boolean singleActivity) {
        super(singleActivity);
    }

    public ActivityGroupExt() {
        super();
    }

    public int getResourceId(final String name, final String defType) {
        final Resources resources = getResources();

        return resources.getIdentifier(name, defType, getPackageName());
    }

    public String getResourceString(final String resourceName) {
        String result = null;
        try {
            final int id = getResourceId(resourceName, "string");
            // An unknown name makes getIdentifier return 0, for which getString throws
            // Resources.NotFoundException, so result stays null.
            result = getResources().getString(id);
        } catch (final Resources.NotFoundException e) {
            // ignore
        }
        return result;
    }
}
