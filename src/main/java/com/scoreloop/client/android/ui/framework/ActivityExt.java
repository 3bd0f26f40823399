package com.scoreloop.client.android.ui.framework;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

/**
 * Convenience class that extends the {@link android.app.Activity} class and implements
 * additional methods that can be used to request resource identifiers from within the package.
 */
public class ActivityExt extends Activity {
    public int getResourceId(final String name, final String defType) {
        return getResourceId(this, name, defType);
    }

    public String getResourceString(final String resourceName) {
        return getResourceString(this, resourceName);
    }

    public static int getResourceId(final Context context, final String name, final String defType) {
        final Resources resources = context.getResources();

        // getIdentifier returns 0 when no resource with this name and type exists in the app's
        // package.
        return resources.getIdentifier(name, defType, context.getPackageName());
    }

    public static String getResourceString(final Context context, final String resourceName) {
        String result = null;
        try {
            final int id = getResourceId(context, resourceName, "string");
            // For a missing name the id is 0, so getString throws NotFoundException, which is
            // caught and leaves the result null.
            result = context.getResources().getString(id);
        } catch (final Resources.NotFoundException e) {
            // ignore
        }
        return result;
    }
}
