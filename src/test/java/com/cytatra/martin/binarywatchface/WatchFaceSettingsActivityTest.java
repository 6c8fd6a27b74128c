/*
 * Exercises the phone settings screen through its preference list. The activity is built and set
 * up before each test, and preferences are found by key and clicked through the list adapter as a
 * tap would. Results are checked in default shared preferences, in WatchFaceService's static
 * fields, in enabled states and summaries, and in the color dialog fragments. fromWatch is reset
 * first because it is static and a config from the watch sets it.
 */
package com.cytatra.martin.binarywatchface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.cytatra.martin.android.wearable.binarywatchface.R;
import com.google.android.gms.wearable.DataEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WatchFaceSettingsActivityTest {

    private ActivityController<WatchFaceSettingsActivity> controller;
    private WatchFaceSettingsActivity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        WatchFaceSettingsActivity.fromWatch = false;
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(WatchFaceSettingsActivity.class).setup();
        activity = controller.get();
    }

    private Preference pref(String key) {
        return activity.settingsFragment.findPreference(key);
    }

    /** Clicks the preference's row, as a tap on the list does. */
    private void click(Preference preference) {
        PreferenceScreen screen = activity.settingsFragment.getPreferenceScreen();
        ListAdapter adapter = screen.getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Matches the row by identity and passes its adapter position as both position and id.
            // idle then runs what the click queued.
            if (adapter.getItem(i) == preference) screen.onItemClick(null, null, i, i);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ColorPreference.ColorDialogFragment colorDialog(String key) {
        // Each color dialog is added under the tag "color_" plus the key; null means it has been
        // dismissed.
        return (ColorPreference.ColorDialogFragment) activity.getFragmentManager()
                .findFragmentByTag("color_" + key);
    }

    @Test
    public void screenShowsEveryPreferenceWithDefaultsApplied() {
        View container = activity.findViewById(R.id.preference_container);
        assertTrue(activity.settingsFragment.isAdded());
        assertEquals(container, activity.settingsFragment.getView().getParent());
        // 18 counts the top-level preferences only.
        assertEquals(18, activity.settingsFragment.getPreferenceScreen().getPreferenceCount());
        assertEquals("%b %d", prefs.getString("pref_key_date_format", null));
        // The flag shows that default values were written, which is why the date format reads "%b
        // %d" before any change.
        assertTrue(activity.getSharedPreferences(PreferenceManager.KEY_HAS_SET_DEFAULT_VALUES,
                Context.MODE_PRIVATE).getBoolean(PreferenceManager.KEY_HAS_SET_DEFAULT_VALUES, false));
        // This summary follows pref_key_decimal_time, as the next test shows when that switch is
        // turned off.
        assertEquals("Decimal numbers in ambient mode", pref("pref_key_ambient_numbers").getSummary());
    }

    @Test
    public void changedSettingIsStoredLoadedAndSummarised() {
        // One click flips the switch, stores false, reloads it into WatchFaceService and rewrites
        // the dependent summary.
        click(pref("pref_key_decimal_time"));

        assertFalse(prefs.getBoolean("pref_key_decimal_time", true));
        assertFalse(WatchFaceService.showDecimals);
        assertEquals("Enable decimal numbers to use this option",
                pref("pref_key_ambient_numbers").getSummary());
    }

    @Test
    public void dateAndBatteryFormatsEnableTheirOptions() {
        ListPreference date = (ListPreference) pref("pref_key_date_format");
        ListPreference battery = (ListPreference) pref("pref_key_battery");
        Preference dayOfWeek = pref("pref_key_day_week");
        Preference uppercase = pref("pref_key_uppercase");
        Preference dateInAmbient = pref("pref_key_ambient");

        // The formats iso, %s and none disable the weekday and uppercase options. Date in ambient
        // stays enabled while the battery line is still on.
        for (String format : new String[] {"iso", "%s", "none"}) {
            date.setValue(format);
            assertFalse(format, dayOfWeek.isEnabled());
            assertFalse(format, uppercase.isEnabled());
            assertTrue(format, dateInAmbient.isEnabled());
        }
        // The date is left at none, so turning the battery off as well leaves nothing to show in
        // ambient mode and disables that option.
        battery.setValue("none");
        assertFalse(dateInAmbient.isEnabled());
        assertEquals("Enable date or battery to use this option", dateInAmbient.getSummary());

        // A format such as "%d.%m" turns all three options back on.
        date.setValue("%d.%m");
        assertTrue(dayOfWeek.isEnabled());
        assertTrue(uppercase.isEnabled());
        assertTrue(dateInAmbient.isEnabled());
    }

    @Test
    public void ambientColorNeedsConfirmation() {
        Preference ambientColor = pref("pref_key_ambient_color");

        click(ambientColor);
        // The click only opens a confirmation dialog; the stored value stays false until the
        // positive button is pressed.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(prefs.getBoolean("pref_key_ambient_color", true));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.getBoolean("pref_key_ambient_color", true));

        click(ambientColor);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("pref_key_ambient_color", false));
        assertTrue(((SwitchPreference) ambientColor).isChecked());
        assertTrue(WatchFaceService.useCustomColors);

        // Turning the option off needs no confirmation, so the value is checked without touching a
        // dialog.
        click(ambientColor);
        assertFalse(prefs.getBoolean("pref_key_ambient_color", true));
    }

    /** The color shown by the preference's row, bound as the list binds it. */
    private int rowColor(Preference preference) {
        PreferenceScreen screen = activity.settingsFragment.getPreferenceScreen();
        ListAdapter adapter = screen.getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                // Builds the row view the way the list does and reads the fill color of its
                // circle.
                ImageView circle = adapter.getView(i, null, null).findViewById(R.id.color_view);
                return ((GradientDrawable) circle.getDrawable()).getColor().getDefaultColor();
            }
        }
        // Fails with the key when the preference is not a row in the top-level list.
        throw new AssertionError(preference.getKey());
    }

    private GridView colorGrid(String key) {
        return colorDialog(key).getDialog().findViewById(R.id.color_grid);
    }

    @Test
    public void colorPickStoresTheChosenColor() {
        ColorPreference dots = (ColorPreference) pref("pref_key_dots_color");
        // The default accent color is 0xFFFFFFFF.
        assertEquals(0xFFFFFFFF, rowColor(dots));
        click(dots);

        GridView grid = colorGrid("pref_key_dots_color");
        assertEquals(10, grid.getAdapter().getCount());
        View white = grid.getAdapter().getView(0, null, grid);
        // The first swatch matches the current color and is marked by the 0x6633B5E5 background.
        assertEquals(0x6633B5E5, ((ColorDrawable) white.getBackground()).getColor());

        // Picking swatch 2 stores its color, reloads it into WatchFaceService, recolors the row
        // and dismisses the dialog.
        grid.performItemClick(null, 2, grid.getAdapter().getItemId(2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0xFFF44336, prefs.getInt("pref_key_dots_color", 0));
        assertEquals(0xFFF44336, WatchFaceService.accentColor);
        assertEquals(0xFFF44336, rowColor(dots));
        assertNull(colorDialog("pref_key_dots_color"));
    }

    @Test
    public void vetoedColorPickChangesNothing() {
        ColorPreference main = (ColorPreference) pref("pref_key_color");
        // A listener that returns false vetoes the change.
        main.setOnPreferenceChangeListener((preference, value) -> false);
        click(main);

        GridView grid = colorGrid("pref_key_color");
        grid.performItemClick(null, 3, grid.getAdapter().getItemId(3));
        // -1 is 0xFFFFFFFF as a signed int, so both the stored and the shown color stay at the
        // default.
        assertEquals(-1, prefs.getInt("pref_key_color", 0));
        assertEquals(-1, main.getColor());
    }

    @Test
    public void restoredColorDialogFindsItsPreference() {
        click(pref("pref_key_color"));
        // Recreating the activity restores the dialog from the fragment manager. The pick still
        // reaches pref_key_color, so the restored dialog has found its preference again.
        controller.recreate();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        GridView grid = colorGrid("pref_key_color");
        assertEquals(10, grid.getAdapter().getCount());
        grid.performItemClick(null, 5, grid.getAdapter().getItemId(5));
        assertEquals(0xFF4CAF50, prefs.getInt("pref_key_color", 0));
    }

    @Test
    public void menuOpensHelpCreditsAndPlayStore() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_help);
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("Help", help.getStringExtra("title"));
        assertEquals("file:///android_asset/www/index.html", help.getStringExtra("url"));
        // Opening the asset throws if the page is missing from the app's assets.
        activity.getAssets().open("www/index.html").close();

        shadowOf(activity).clickMenuItem(R.id.action_credits);
        Intent credits = shadowOf(activity).getNextStartedActivity();
        assertEquals("Credits", credits.getStringExtra("title"));
        assertEquals("file:///android_asset/www/credits.html", credits.getStringExtra("url"));
        activity.getAssets().open("www/credits.html").close();

        // The store link opens as an ACTION_VIEW restricted to the com.android.vending package.
        shadowOf(activity).clickMenuItem(R.id.action_play_store);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("play.google.com", store.getData().getHost());
    }

    @Test
    public void configFromTheWatchReloadsTheScreen() {
        // With the activity running, the listener's write reaches the screen. The theme list shows
        // the received value, and the activity clears fromWatch.
        Robolectric.setupService(CompanionAppListenerService.class).onDataChanged(
                Fixtures.events(DataEvent.TYPE_CHANGED, Fixtures.config("/CONFIG")));

        assertEquals("light", ((ListPreference) pref("pref_key_theme")).getValue());
        assertFalse(WatchFaceSettingsActivity.fromWatch);
    }

    @Test
    public void resumeShowsValuesStoredMeanwhile() {
        controller.pause();
        prefs.edit().putString("pref_key_theme", "light").commit();
        // Values written while the activity is paused are read back into the preferences on
        // resume.
        controller.resume();

        assertEquals("light", ((ListPreference) pref("pref_key_theme")).getValue());
    }
}
