/*
 * Settings screen for the watch face, inflated from a preference XML resource. Every stored change
 * passes through onSharedPreferenceChanged, which copies all values into the service fields,
 * refreshes which options are enabled and tells the hosting activity. The ambient-color switch
 * works apart from the rest: turning it on needs a confirmation dialog, and saveAmbientColor
 * notifies the activity itself. The host must be a WatchFaceSettingsActivity because it is cast to
 * that type.
 */
package com.cytatra.martin.binarywatchface;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import com.cytatra.martin.android.wearable.binarywatchface.R;

public class SettingsFragment extends PreferenceFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener,
        DialogInterface.OnClickListener{

    /**
     * Holds the confirmation dialog last shown; onClick compares against it to tell which dialog a
     * button belongs to, and onDestroy dismisses it.
     */
    private DialogInterface colorDialog;
    /**
     * Looked up again after each inflation, because refreshPreferences replaces the preference
     * objects and a stale reference would never match in onPreferenceTreeClick.
     */
    private SwitchPreference ambientColorPreference;

    /**
     * Writes the value straight to the default preferences, then notifies the activity directly,
     * since onSharedPreferenceChanged skips this key.
     */
    private void saveAmbientColor(boolean value){
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(
                        getActivity()).edit();
        editor.putBoolean("pref_key_ambient_color", value);
        editor.apply();
        ((WatchFaceSettingsActivity) getActivity()).onSettingsChanged();
    }

    private void showAmbientColorDialog(){
        // The positive button calls back into onClick; the negative button has no listener, so the
        // switch stays off as onPreferenceTreeClick left it.
        colorDialog = new AlertDialog.Builder(getActivity())
                .setTitle("Color in Ambient mode")
                .setMessage("This feature may not work as intended on some Wear OS devices. " +
                        "Actual colors may vary or may not be visible at all.")
                .setPositiveButton("Enable", this)
                .setNegativeButton("Disable", null)
                .show();
    }

    private void updateSummaries(){

        SwitchPreference decPref = (SwitchPreference) findPreference("pref_key_decimal_time");
        SwitchPreference ambientNumbersPref = (SwitchPreference) findPreference("pref_key_ambient_numbers");
        ambientNumbersPref.setSummary((decPref.isChecked()) ? "Decimal numbers in ambient mode" : "Enable decimal numbers to use this option");

        ListPreference dateFormatPref = (ListPreference) findPreference("pref_key_date_format");
        ListPreference batFormatPref = (ListPreference) findPreference("pref_key_battery");
        SwitchPreference dowPref = (SwitchPreference) findPreference("pref_key_day_week");
        SwitchPreference uppercasePref = (SwitchPreference) findPreference("pref_key_uppercase");
        SwitchPreference dateInAmbientPref = (SwitchPreference) findPreference("pref_key_ambient");

        String format = dateFormatPref.getValue();
        String batteryFormat = batFormatPref.getValue();

        // Day of week and uppercase only apply to the custom date formats
        switch (format){
            case "iso" : {
                dowPref.setEnabled(false);
                uppercasePref.setEnabled(false);
                dateInAmbientPref.setEnabled(true);
                break;
            }
            case "%s": {
                dowPref.setEnabled(false);
                uppercasePref.setEnabled(false);
                dateInAmbientPref.setEnabled(true);
                break;
            }
            // With no date shown, date-in-ambient stays usable only while a battery format is
            // shown: date "none" with battery "dec" keeps it enabled, both "none" disables it.
            case "none" : {
                dowPref.setEnabled(false);
                uppercasePref.setEnabled(false);
                if(batteryFormat.equals("none"))
                    dateInAmbientPref.setEnabled(false);
                else
                    dateInAmbientPref.setEnabled(true);
                break;
            }
            // Any other value, such as "%b %d", is treated as a custom pattern and enables all
            // three options.
            default: {
                dowPref.setEnabled(true);
                uppercasePref.setEnabled(true);
                dateInAmbientPref.setEnabled(true);
            }
        }
        dateInAmbientPref.setSummary((dateInAmbientPref.isEnabled()) ? "Date and Battery level in ambient mode"
                : "Enable date or battery to use this option");
    }

    public void refreshPreferences(){
        // Clearing the screen first makes addPreferencesFromResource build a new hierarchy instead
        // of adding to the old one, so the widgets show the values now stored.
        setPreferenceScreen(null);
        addPreferencesFromResource(R.xml.preferences);
        ambientColorPreference = (SwitchPreference) findPreference("pref_key_ambient_color");
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Identity check so that only the confirmation dialog's positive button turns the feature
        // on.
        if(dialog == colorDialog){
            if(which == DialogInterface.BUTTON_POSITIVE){
               saveAmbientColor(true);
               if(ambientColorPreference != null)
                   ambientColorPreference.setChecked(true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        updateSummaries();
        ambientColorPreference = (SwitchPreference) findPreference("pref_key_ambient_color");
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(colorDialog != null)
            colorDialog.dismiss();
    }

    @Override
    public void onPause(){
        super.onPause();
        // The listener is registered only between onResume and onPause; changes made while paused
        // are picked up by the updateSummaries call in onResume.
        getPreferenceScreen().getSharedPreferences().
                unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
                                         Preference preference){
        if(preference == ambientColorPreference){
            // Enabling asks for confirmation first; the switch is set once the user accepts
            if(ambientColorPreference.isChecked()){
                ambientColorPreference.setChecked(false);
                showAmbientColorDialog();
            }
            else {
                saveAmbientColor(false);
            }
            return true;
        }
        else {
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        getPreferenceScreen().getSharedPreferences().
                registerOnSharedPreferenceChangeListener(this);

        updateSummaries();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key){

        WearSettingsSync.loadSettings(sharedPreferences);

        updateSummaries();

        // fromWatch is a one-shot static flag: it is cleared before the rebuild, the screen is
        // re-inflated so its widgets show values written from the watch, and the summaries are
        // recomputed on the new preference objects.
        if(WatchFaceSettingsActivity.fromWatch){
            WatchFaceSettingsActivity.fromWatch = false;
            refreshPreferences();
            updateSummaries();
        }

        if(!key.equals("pref_key_ambient_color")){
            ((WatchFaceSettingsActivity) getActivity()).onSettingsChanged();
        }
    }
}
