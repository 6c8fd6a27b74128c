/*
 * Keeps one set of watch-face settings in three forms and moves it between them. loadSettings
 * reads preferences into the service fields, sendConfig publishes those fields as a data item, and
 * storeSettings writes a received data map back into preferences, where a preference listener can
 * pass the values to loadSettings again. Defaults exist only in loadSettings; the other two
 * methods copy values as they are.
 */
package com.cytatra.martin.binarywatchface;

import android.content.SharedPreferences;
import android.graphics.Color;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

/**
 * Copies settings between SharedPreferences, the static fields of WatchFaceService and a
 * Wearable data item at path "/CONFIG". Each setting has a preference key and a data-map key, and
 * both must match across all three methods.
 */
public final class WearSettingsSync {

    /**
     * Reads every setting and uses the default given here when a key was never stored; with empty
     * preferences the face shows decimals and bit numbers, hides seconds, uses 12-hour time and
     * white colors.
     */
    public static void loadSettings(SharedPreferences sharedPreferences) {

        WatchFaceService.showDecimals = sharedPreferences.getBoolean("pref_key_decimal_time", true);

        WatchFaceService.showBits = sharedPreferences.getBoolean("pref_key_bit_numbers", true);

        WatchFaceService.secondsVisible = sharedPreferences.getBoolean("pref_key_show_seconds", false);

        WatchFaceService.use24Hour = sharedPreferences.getBoolean("pref_key_24h_format", false);

        // Names differ at each layer: "pref_key_dots_color" feeds accentColor and is sent as
        // "dotsColor"; "pref_key_color" feeds primaryColor and is sent as "shadeOfGray".
        WatchFaceService.accentColor = sharedPreferences.getInt("pref_key_dots_color", Color.WHITE);

        WatchFaceService.primaryColor = sharedPreferences.getInt("pref_key_color", Color.WHITE);

        WatchFaceService.theme = sharedPreferences.getString("pref_key_theme", "dark");

        WatchFaceService.batteryFormat = sharedPreferences.getString("pref_key_battery", "dec");

        WatchFaceService.zoomFactor = sharedPreferences.getString("pref_key_size", "normal");

        WatchFaceService.showDayOfWeek = sharedPreferences.getBoolean("pref_key_day_week", true);

        WatchFaceService.dateInAmbient = sharedPreferences.getBoolean("pref_key_ambient", false);

        WatchFaceService.handEffect = sharedPreferences.getString("pref_key_fx", "glow");

        WatchFaceService.secondHandStyle = sharedPreferences.getString("pref_key_ticks", "wave");

        WatchFaceService.tapEnabled = sharedPreferences.getBoolean("pref_key_touch", true);

        WatchFaceService.numbersInAmbient = sharedPreferences.getBoolean("pref_key_ambient_numbers", true);

        WatchFaceService.dateFormat = sharedPreferences.getString("pref_key_date_format", "%b %d");

        WatchFaceService.dateUppercase = sharedPreferences.getBoolean("pref_key_uppercase", false);

        // "pref_key_ambient_color" becomes useCustomColors and travels as "ambientColor".
        WatchFaceService.useCustomColors = sharedPreferences.getBoolean("pref_key_ambient_color", false);
    }

    /**
     * Publishes the current field values, not the preferences, so loadSettings must have run first
     * for recent edits to be included.
     */
    public static void sendConfig(GoogleApiClient client) {

        // Without a client nothing is sent and no error is raised.
        if (client == null)
            return;

        PutDataMapRequest configPutDataReq =
                PutDataMapRequest.create("/CONFIG");

        DataMap configMap = configPutDataReq.getDataMap();

        configMap.putBoolean("showDecimals", WatchFaceService.showDecimals);
        configMap.putBoolean("showBits", WatchFaceService.showBits);
        configMap.putBoolean("showSeconds", WatchFaceService.secondsVisible);
        // The map key "use24hours" is lowercase while the field is use24Hour. storeSettings reads
        // the same lowercase key.
        configMap.putBoolean("use24hours", WatchFaceService.use24Hour);
        configMap.putInt("dotsColor", WatchFaceService.accentColor);
        configMap.putInt("shadeOfGray", WatchFaceService.primaryColor);
        configMap.putString("theme", WatchFaceService.theme);
        configMap.putString("batFormat", WatchFaceService.batteryFormat);
        configMap.putString("zoomFactor", WatchFaceService.zoomFactor);
        configMap.putBoolean("dayOfWeek", WatchFaceService.showDayOfWeek);
        configMap.putBoolean("dateInAmb", WatchFaceService.dateInAmbient);
        configMap.putString("fx", WatchFaceService.handEffect);
        configMap.putString("ticks", WatchFaceService.secondHandStyle);
        configMap.putBoolean("touch", WatchFaceService.tapEnabled);
        configMap.putBoolean("numInAmb", WatchFaceService.numbersInAmbient);
        configMap.putString("dateFormat", WatchFaceService.dateFormat);
        configMap.putBoolean("uppercase", WatchFaceService.dateUppercase);
        configMap.putBoolean("ambientColor", WatchFaceService.useCustomColors);
        // This method always sets the flag to false; storeSettings does not read it.
        configMap.putBoolean("FROM_WATCH", false);

        // Each call replaces the data item at "/CONFIG" as a whole, carrying all eighteen settings
        // plus the flag.
        Wearable.DataApi.putDataItem(client, configPutDataReq.asPutDataRequest());
    }

    /**
     * Copies every setting from a received map into preferences under the keys loadSettings reads.
     * A key missing from the map is not skipped: DataMap getters give false or 0 for absent
     * booleans and ints. For example, a map without "showDecimals" stores false, although
     * loadSettings would default to true.
     */
    public static void storeSettings(DataMap config, SharedPreferences prefs) {

        // One editor covers all keys and is applied once at the end, so the values are written
        // together; registered preference listeners are then called for each key that changed.
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("pref_key_decimal_time", config.getBoolean("showDecimals"));
        editor.putBoolean("pref_key_bit_numbers", config.getBoolean("showBits"));
        editor.putBoolean("pref_key_show_seconds", config.getBoolean("showSeconds"));
        editor.putBoolean("pref_key_24h_format", config.getBoolean("use24hours"));
        editor.putInt("pref_key_dots_color", config.getInt("dotsColor"));
        editor.putInt("pref_key_color", config.getInt("shadeOfGray"));
        editor.putString("pref_key_theme", config.getString("theme"));
        editor.putString("pref_key_battery", config.getString("batFormat"));
        editor.putString("pref_key_size", config.getString("zoomFactor"));
        editor.putBoolean("pref_key_day_week", config.getBoolean("dayOfWeek"));
        editor.putBoolean("pref_key_ambient", config.getBoolean("dateInAmb"));
        editor.putString("pref_key_ticks", config.getString("ticks"));
        editor.putString("pref_key_fx", config.getString("fx"));
        editor.putBoolean("pref_key_touch", config.getBoolean("touch"));
        editor.putBoolean("pref_key_ambient_numbers", config.getBoolean("numInAmb"));
        editor.putString("pref_key_date_format", config.getString("dateFormat"));
        editor.putBoolean("pref_key_uppercase", config.getBoolean("uppercase"));
        editor.putBoolean("pref_key_ambient_color", config.getBoolean("ambientColor"));

        editor.apply();
    }
}
