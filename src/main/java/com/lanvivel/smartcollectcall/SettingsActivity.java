/*
 * Shows the settings screen built from the prefs XML resource and keeps two preference labels
 * current. onCreate loads the preference hierarchy and the default SharedPreferences. Each time
 * the screen resumes, onResume writes the ringtone's display name into its summary, registers a
 * listener that rewrites it when the user picks another ringtone, and refreshes the minimum-volume
 * title through a helper.
 */
package com.lanvivel.smartcollectcall;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Locale;

public class SettingsActivity extends PreferenceActivity {

    private Context mThis = this;
    SharedPreferences mPrefs = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs);

        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    protected void onResume () {
        super.onResume();
        Log.d("SettingsActivity","onResume() ...");


        /******************************************************************
        // Ringtone summary on the Settings Activity
        //
        *******************************************************************/
        Preference prf;

        // R.string.pref_ringtone
        prf = findPreference(getString(R.string.pref_ringtone));
        // Passing null makes updatePreferenceTitle read the saved URI, so the summary is correct
        // before the user changes anything.
        updatePreferenceTitle(R.string.pref_ringtone, null);
        prf.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The change listener runs before the new value is saved, so newValue is passed in
                // instead of being read back from preferences.
                updatePreferenceTitle(R.string.pref_ringtone, newValue);
                return true;
            }
        });

        // Alert Sound Min Volume
        L.String2.setTitleWithCurrentArray(this, R.string.pref_alert_min_volume, R.string.pref_alert_min_volume_title, R.array.alert_min_volume, R.array.alert_min_volume_value, "50");
    }

    private void updatePreferenceTitle (int id, Object newValue) {
        Preference prf = findPreference(getString(id));
        if (id == R.string.pref_ringtone) {
            String strRingUri = L.Pref.getString(mThis, getString(R.string.pref_ringtone), "");
            if (newValue != null) strRingUri = newValue.toString();
            // An empty stored URI falls back to the system default ringtone URI, so the summary
            // names that ringtone instead of showing empty quotes.
            if (strRingUri.equals("")) strRingUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString();
            String title = Application.displayRingtoneName(mThis, strRingUri);
            prf.setSummary(String.format(Locale.ENGLISH,"'%s'", title));
        }
    }
}
