/*
 * Shows the preference screen from the xml resource named settings, and keeps the RenderingMode
 * and ButtonsType lists in step with int values in the default preferences. On opening, it copies
 * each stored int into its list as a string. On every change, it writes the parsed int back under
 * the same key.
 */
package de.peldatec.mario.android;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * Settings screen: full screen mode, rendering mode and button layout.
 * The game reads the two lists with getInt, so they are stored as ints.
 */
public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The xml resource is looked up by name at run time, within this package.
        addPreferencesFromResource(getResources().getIdentifier("settings", "xml", getPackageName()));

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        for (String key : new String[]{"RenderingMode", "ButtonsType"}) {
            final ListPreference list = (ListPreference) findPreference(key);

            // Only stored keys are copied; otherwise the list keeps the value it already has.
            if (prefs.contains(key)) {
                list.setValue(Integer.toString(prefs.getInt(key, 0)));
            }
            list.setOnPreferenceChangeListener(this);
        }
        // the game checks the full screen mode again after this screen
        setResult(RESULT_OK);
    }

    /**
     * Store the chosen list entry as an int
     */
    @Override
    public boolean onPreferenceChange(final Preference preference, final Object newValue) {
        // Example: choosing the entry whose value is "2" stores the int 2; an entry value that is
        // not a number makes parseInt throw. commit writes synchronously, and returning true
        // accepts the change.
        preference.getSharedPreferences().edit().putInt(preference.getKey(), Integer.parseInt((String) newValue)).commit();
        return true;
    }
}
