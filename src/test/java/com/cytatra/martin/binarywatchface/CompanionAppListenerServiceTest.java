/*
 * Checks how a settings message from the watch reaches the phone. onDataChanged on a CONFIG change
 * writes the watch's keys into default shared preferences under pref_key_ names and raises
 * WatchFaceSettingsActivity.fromWatch. Other paths and deletions leave both alone. The last test
 * covers the round trip of WearSettingsSync.storeSettings followed by loadSettings into
 * WatchFaceService's static fields.
 */
package com.cytatra.martin.binarywatchface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.PutDataMapRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CompanionAppListenerServiceTest {

    private CompanionAppListenerService service;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        service = Robolectric.setupService(CompanionAppListenerService.class);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // fromWatch is static, so it is reset here; otherwise one test's message would carry into
        // the next.
        WatchFaceSettingsActivity.fromWatch = false;
    }

    @Test
    public void changedConfigIsStoredAndAsksForReload() {
        service.onDataChanged(Fixtures.events(DataEvent.TYPE_CHANGED, Fixtures.config("/CONFIG")));

        assertEquals("light", prefs.getString("pref_key_theme", null));
        assertEquals("bin", prefs.getString("pref_key_battery", null));
        assertTrue(prefs.getBoolean("pref_key_show_seconds", false));
        assertTrue(WatchFaceSettingsActivity.fromWatch);
    }

    @Test
    public void otherPathsAndDeletionsAreIgnored() {
        service.onDataChanged(Fixtures.events(DataEvent.TYPE_CHANGED, Fixtures.config("/OTHER")));
        service.onDataChanged(Fixtures.events(DataEvent.TYPE_DELETED, Fixtures.config("/CONFIG")));

        // Both events are dropped: an unknown path, and a deletion of the known path. The empty
        // map shows that not a single key was written.
        assertTrue(prefs.getAll().isEmpty());
        assertFalse(WatchFaceSettingsActivity.fromWatch);
    }

    @Test
    public void storeThenLoadKeepsEverySetting() {
        PutDataMapRequest request = Fixtures.config("/CONFIG");
        // The fixture sets these three to true. Setting them to false shows that store and load
        // carry each value and do not fall back to defaults.
        request.getDataMap().putBoolean("showDecimals", false);
        request.getDataMap().putBoolean("showBits", false);
        request.getDataMap().putBoolean("touch", false);

        WearSettingsSync.storeSettings(request.getDataMap(), prefs);
        WearSettingsSync.loadSettings(prefs);

        assertFalse(WatchFaceService.showDecimals);
        assertFalse(WatchFaceService.showBits);
        assertTrue(WatchFaceService.secondsVisible);
        assertTrue(WatchFaceService.use24Hour);
        // The watch's dotsColor lands in accentColor and shadeOfGray in primaryColor. In the same
        // way fx maps to handEffect, ticks to secondHandStyle and ambientColor to useCustomColors.
        assertEquals(0xFFF44336, WatchFaceService.accentColor);
        assertEquals(0xFF2196F3, WatchFaceService.primaryColor);
        assertEquals("light", WatchFaceService.theme);
        assertEquals("bin", WatchFaceService.batteryFormat);
        assertEquals("large", WatchFaceService.zoomFactor);
        assertFalse(WatchFaceService.showDayOfWeek);
        assertTrue(WatchFaceService.dateInAmbient);
        assertEquals("bezel", WatchFaceService.handEffect);
        assertEquals("boost", WatchFaceService.secondHandStyle);
        assertFalse(WatchFaceService.tapEnabled);
        assertFalse(WatchFaceService.numbersInAmbient);
        assertEquals("iso", WatchFaceService.dateFormat);
        assertTrue(WatchFaceService.dateUppercase);
        assertTrue(WatchFaceService.useCustomColors);
    }
}
