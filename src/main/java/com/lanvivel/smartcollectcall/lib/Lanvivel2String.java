/*
 * Two string helpers. compress filters characters out of text, and setTitleWithCurrentArray shows
 * a list preference's chosen entry in its title, pairing the values and entries arrays by index.
 */
package com.lanvivel.smartcollectcall.lib;

import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class Lanvivel2String {
    public Lanvivel2String() {
    }

    /**
     * Drops every character of chars from text. For example, "(010) 12-34" with " -()" gives
     * "0101234".
     */
    public String compress(String text, String chars) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            if (chars.indexOf(text.charAt(i)) < 0)
                result.append(text.charAt(i));
        }
        return result.toString();
    }

    /**
     * Titles the list preference keyed by keyId with its current entry, as "Title (entry)", and
     * keeps the title up to date when the value changes.
     */
    @SuppressWarnings("deprecation")
    public void setTitleWithCurrentArray(final PreferenceActivity activity, int keyId, final int titleId,
                                         final int entriesId, final int valuesId, String def) {
        Preference preference = activity.findPreference(activity.getString(keyId));
        // The stored value under the key is read, or def when the key has none, so the title is
        // right before any change is made.
        String value = PreferenceManager.getDefaultSharedPreferences(activity).getString(activity.getString(keyId), def);
        setTitle(activity, preference, titleId, entriesId, valuesId, value);

        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The listener runs before the new value is stored, so the title is built from
                // newValue; returning true lets the change be saved.
                setTitle(activity, preference, titleId, entriesId, valuesId, newValue.toString());
                return true;
            }
        });
    }

    private void setTitle(PreferenceActivity activity, Preference preference, int titleId, int entriesId, int valuesId, String value) {
        String[] entries = activity.getResources().getStringArray(entriesId);
        String[] values = activity.getResources().getStringArray(valuesId);
        String title = activity.getString(titleId);
        // The loop stops at the shorter array, and a value with no match leaves the bare title;
        // e.g. value "3" with values {"1","2"} gives just "Title".
        for (int i = 0; i < values.length && i < entries.length; i++) {
            // Matching continues after a hit, so a value listed twice gets both entries appended.
            if (values[i].equals(value))
                title = title + " (" + entries[i] + ")";
        }
        preference.setTitle(title);
    }
}
