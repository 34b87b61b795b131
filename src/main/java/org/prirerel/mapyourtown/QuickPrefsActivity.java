/*
 * Shows the preference screen built from the XML resource named preferences, and makes the
 * pref_storage entry open StorageActivity.
 */
package org.prirerel.mapyourtown;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import x2.ResourceIds;

public class QuickPrefsActivity extends PreferenceActivity {
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // If the lookup fails, the error is printed and no preferences are added, so
            // findPreference below returns null and no click handler is set.
            addPreferencesFromResource(ResourceIds.xmlId("preferences"));
        } catch (ResourceIds.ResourceNotFoundException e) {
            e.printStackTrace();
        }


        // find the storage set button
        Preference button = findPreference("pref_storage");
        if (button != null) {
            button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                // catch set storage path button click
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Starts StorageActivity from the application context and returns true to mark
                    // the click as handled.
                    Intent intent = new Intent(getApplicationContext(),
                            StorageActivity.class);
                    startActivity(intent);
                    return true;
                }
            });
        }
    }
}
