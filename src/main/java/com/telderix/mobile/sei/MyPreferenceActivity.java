/*
 * Hosts a settings fragment built from a preferences XML resource, under a toolbar with a back
 * arrow. The fragment listens for shared preference changes only between onResume and onPause. A
 * switch change sets the app-wide night mode, logs an analytics event and raises
 * MyApplication.settingsChanged for other screens to notice. The static analytics instance is
 * assigned in the activity's onCreate, which finishes before the fragment's listener can fire.
 */
package com.telderix.mobile.sei;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

public class MyPreferenceActivity extends AppCompatActivity {

    /**
     * Static so the static nested fragment can reach it; it is set in onCreate.
     */
    private static FirebaseAnalytics firebaseAnalytics;

    // End of variables

    /**
     * This fragment shows the app preferences.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * While true, onSharedPreferenceChanged returns immediately. Only onResume() clears it, so the
         * direct call in onCreatePreferences acts on nothing.
         */
        private boolean initializing = true;

        /**
         * Unregisters the listener that onResume() registered, keeping every registration paired with a
         * removal.
         */
        @Override
        public void onPause() {
            super.onPause();
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Cleared before registering, so changes made while the screen is showing are handled.
            initializing = false;
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (initializing) {
                return;
            }

            Preference preference = findPreference(key);

            // Any switch preference change, whatever its key, sets night mode from that switch's
            // isChecked() value and flags settingsChanged. Other preference types are ignored.
            if (preference instanceof SwitchPreferenceCompat) {
                // Logged without parameters, so the event does not record which switch changed.
                firebaseAnalytics.logEvent("change_preference", null);

                SwitchPreferenceCompat spc = (SwitchPreferenceCompat) preference;
                // The default night mode applies to every AppCompat activity in the process, not
                // only this one.
                AppCompatDelegate.setDefaultNightMode(spc.isChecked()
                            ? AppCompatDelegate.MODE_NIGHT_YES
                            : AppCompatDelegate.MODE_NIGHT_NO);
                // Raised on each switch change and never cleared here; other screens read it
                // through MyApplication.
                MyApplication.settingsChanged = true;
            }
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Loading the XML resource fills the screen whose shared preferences the listener
            // later uses.
            addPreferencesFromResource(R.xml.preferences);

            onSharedPreferenceChanged(getPreferenceScreen().getSharedPreferences(), "screen_theme");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_preference);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitle(getString(R.string.pref_title));
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // container for settings
        getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.pref_container, new SettingsFragment())
            .commit();

        // Assigned after the fragment transaction is committed, so it is set before the fragment
        // resumes and before any change can call logEvent.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {

            // Finishes instead of navigating up, returning to whichever screen opened settings.
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
