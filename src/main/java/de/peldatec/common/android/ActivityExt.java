/*
 * Base activity that adds string lookup by resource name, an error dialog, an about dialog, a
 * network check and the default shared preferences. Every string lookup goes through getStringRes,
 * which passes the name to the superclass's getResourceString. getLocalizedString and
 * showAboutDialog build on that lookup.
 */
package de.peldatec.common.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

/**
 * Activity with access to string resources by name, the app's preferences and an error dialog.
 *
 */
public class ActivityExt extends com.scoreloop.client.android.ui.framework.ActivityExt {

    /**
     * Set when the activity should be restarted
     */
    private boolean restartPending = false;

    /**
     * Get a string resource by its name
     *
     * @param name name of the string resource
     * @return string or null if there is no such resource
     */
    protected String getStringRes(final String name) {
        return getResourceString(name);
    }

    /**
     * Get a string resource by its name
     *
     * @param name name of the string resource
     * @return string or null if there is no such resource
     */
    public String getString(final String name) {
        return getStringRes(name);
    }

    /**
     * Get the localized string of a given name
     *
     * @param name name of the string resource
     * @return string, the name itself if there is no such resource
     */
    public String getLocalizedString(final String name) {
        final String s = getStringRes(name);

        // A name with no resource, such as "title_x", comes back as "title_x" itself, so the
        // screen shows the key rather than null.
        return s != null ? s : name;
    }

    /**
     * Show an error dialog which ends the activity when it is dismissed.
     * May be called from any thread.
     *
     * @param t error that occurred
     */
    public void handleError(final Throwable t) {
        // runOnUiThread runs the task at once when called on the UI thread and queues it
        // otherwise, which is what lets worker threads call this.
        runOnUiThread(new ErrorDialogTask(this, t));
    }

    /**
     * Show the application's about dialog
     */
    public void showAboutDialog() {
        // Both texts are looked up by name, so resources named title_about and msg_about must
        // exist for the dialog to show them.
        MessageDialogs.showMessage(this, getStringRes("title_about"), getStringRes("msg_about"));
    }

    /**
     * Check if there is a network connection
     *
     * @return true if connected, false otherwise
     */
    protected boolean isOnline() {
        try {
            // getActiveNetworkInfo yields null when no network is active, hence the null check
            // before isConnected.
            final NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Get the app's preferences
     *
     * @return preferences
     */
    protected SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Note whether the activity should be restarted
     *
     * @param restartPending true if a restart is pending
     */
    protected void setRestartPending(final boolean restartPending) {
        this.restartPending = restartPending;
    }
}
