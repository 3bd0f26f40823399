/*
 * Counts app launches in a private preferences file and shows a rating dialog once enough launches
 * and days have passed. The dialog's buttons either stop all further prompts or restart both
 * counters.
 */
package de.peldatec.mario.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks the user to rate the app, once it was launched often enough over some days.
 */
public class AppRater {

    /**
     * number of days after the first launch before the user is asked
     */
    private static final int DAYS_UNTIL_PROMPT = 3;
    /**
     * number of launches before the user is asked
     */
    private static final int LAUNCHES_UNTIL_PROMPT = 7;

    /**
     * Count a launch of the app and ask for a rating when the time has come
     *
     * @param ctx the launched activity
     */
    public static void app_launched(final Context ctx) {
        final SharedPreferences prefs = ctx.getSharedPreferences("apprater", Context.MODE_PRIVATE);

        // Once dontshowagain is set, by choosing either rate now or never, launches are no longer
        // even counted.
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        final long launchCount = prefs.getLong("launch_count", 0) + 1;
        long firstLaunch = prefs.getLong("date_firstlaunch", 0);
        final SharedPreferences.Editor editor = prefs.edit();

        // 0 means no first launch has been recorded, so this launch's time becomes the start of
        // the waiting period.
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", firstLaunch);
        }
        editor.putLong("launch_count", launchCount);
        // commit writes synchronously, so the new count is saved before the dialog can change it.
        editor.commit();

        // Both conditions must hold: at least 7 launches and 3 days, which is 259,200,000 ms.
        // While neither button has been chosen, the dialog shows again on every later launch, even
        // if it was closed without a choice.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
            showRateDialog(ctx, prefs);
        }
    }

    /**
     * Show the dialog: rate now, later (count again from now) or never
     *
     * @param ctx   the launched activity
     * @param prefs the preferences of the rater
     */
    private static void showRateDialog(final Context ctx, final SharedPreferences prefs) {
        new AlertDialog.Builder(ctx)
                .setTitle(getString(ctx, "title_rateApp"))
                .setMessage(getString(ctx, "msg_rateApp"))
                .setPositiveButton(getString(ctx, "msg_rateNow"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        prefs.edit().putBoolean("dontshowagain", true).commit();
                        ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ctx.getPackageName())));
                    }
                })
                .setNeutralButton(getString(ctx, "msg_rateLater"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Later restarts both the count and the 3-day wait, so the dialog returns
                        // after 7 more launches and 3 more days.
                        prefs.edit().putLong("launch_count", 0).putLong("date_firstlaunch", System.currentTimeMillis()).commit();
                    }
                })
                .setNegativeButton(getString(ctx, "msg_rateNever"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        prefs.edit().putBoolean("dontshowagain", true).commit();
                    }
                })
                .show();
    }

    /**
     * Get a string resource by its name
     *
     * @param ctx  context to use
     * @param name name of the string
     * @return the string
     */
    private static String getString(final Context ctx, final String name) {
        // getIdentifier returns 0 for an unknown name, and getString(0) then throws
        // Resources.NotFoundException, so every name used above must exist as a string resource.
        return ctx.getString(ctx.getResources().getIdentifier(name, "string", ctx.getPackageName()));
    }
}
