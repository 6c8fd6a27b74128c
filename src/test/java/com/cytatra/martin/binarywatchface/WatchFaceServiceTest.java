/*
 * Drives WatchFaceService's engine as the host would and reads each frame back through
 * RecordingSurfaceHolder. Dots are read as bit strings with row, text by its baseline y (date at
 * 64, battery at 256, bit labels at 120), and colors come from pixels or paints. Settings change
 * through default shared preferences, taps through onTapCommand and complications through
 * onComplicationDataUpdate. Each check waits for the main looper to run the draw. The clock and
 * time zone are pinned, so NOW always shows the same time.
 */
package com.cytatra.martin.binarywatchface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.view.WindowInsets;

import com.google.android.gms.wearable.DataEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.TimeZone;

/**
 * Does the Wear OS host's part: creates the face, hands it a 320x320 surface and calls the
 * engine's callbacks. The clock is fixed at Tue 2023-11-14 22:13:20 UTC.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.cytatra.martin.binarywatchface")
public class WatchFaceServiceTest {

    private static final long NOW = 1700000000000L;
    private static final int[] DOTS_X = {80, 112, 144, 176, 208, 240};

    private final TimeZone zone = TimeZone.getDefault();
    private Application app;
    private SharedPreferences prefs;
    private CanvasWatchFaceService.Engine engine;
    private RecordingSurfaceHolder surface;

    @Before
    public void setUp() {
        // The face reads the default zone, so fixing UTC makes NOW show 22:13:20. tearDown
        // restores the previous zone for other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @After
    public void tearDown() {
        // Only tests that called start have an engine to destroy.
        if (engine != null) engine.onDestroy();
        TimeZone.setDefault(zone);
    }

    private void start(long time) {
        // The clock is set before the engine exists, so its first frame already uses this time.
        SystemClock.setCurrentTimeMillis(time);
        engine = Robolectric.setupService(WatchFaceService.class).onCreateEngine();
        surface = new RecordingSurfaceHolder();
        engine.onCreate(surface);
        engine.onSurfaceChanged(surface, PixelFormat.RGBA_8888, 320, 320);
        engine.onApplyWindowInsets(new WindowInsets.Builder().setRound(true).build());
        engine.onVisibilityChanged(true);
        // Runs whatever the callbacks queued, including the first draw, so the surface holds a
        // frame when start returns.
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void frame() {
        // invalidate only schedules a draw; idle runs it so the surface holds the new frame.
        engine.invalidate();
        idle();
    }

    private void battery(int level) {
        // The broadcast is sticky, so a receiver registered later, as in start, still gets the
        // latest level. With a scale of 100, the level is the percentage.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    private String row(int y, int bits) {
        StringBuilder lit = new StringBuilder();
        // Samples the given number of dots spread from x 80 to 240. Because i*160 is divided
        // before the add, 4 bits sample 80, 133, 186 and 240, 5 bits step by 40 px and 6 bits by
        // 32 px. bits must be at least 2.
        for (int i = 0; i < bits; i++) lit.append(surface.lit(80 + i * 160 / (bits - 1), y) ? '1' : '0');
        return lit.toString();
    }

    private String dateLine() {
        // The date line is the text drawn at baseline 64; null means no date was drawn.
        RecordingSurfaceHolder.Text date = surface.textAt(64);
        return date == null ? null : date.text;
    }

    private static ComplicationData data(int type, PendingIntent tapAction) {
        // Only the type and the tap action vary between tests.
        return new ComplicationData(type, 0, Long.MAX_VALUE, tapAction);
    }

    @Test
    public void drawsRowsDigitsDateAndBattery() {
        start(NOW);

        // At 22:13 the 12-hour row reads 10 as 1010 over four dots, and the minute row reads 13 as
        // 001101 over six dots. The label "8" sits at y 120.
        assertEquals("1010", row(140, 4));
        assertEquals("001101", row(180, 6));
        assertNotNull(surface.first("10"));
        assertNotNull(surface.first("13"));
        assertEquals(120f, surface.first("8").y, 0f);
        assertEquals("Tue, Nov 14", dateLine());
        // This test sends no battery broadcast, and the line reads 50%.
        assertEquals("50%", surface.textAt(256).text);
    }

    @Test
    public void hourRowsIn12And24HourMode() {
        // Subtracting 22 h 13 min 20 s from NOW gives midnight UTC of the same day.
        long midnight = NOW - (22 * 3600 + 13 * 60 + 20) * 1000L;
        start(midnight);
        assertNotNull(surface.first("12"));
        // Midnight in 12-hour mode shows 12 as 1100 on four dots with four labels at y 120. In
        // 24-hour mode it shows 0 on five dots with five labels.
        assertEquals("1100", row(140, 4));
        assertEquals(4, surface.texts.stream().filter(t -> t.y == 120).count());

        prefs.edit().putBoolean("pref_key_24h_format", true).apply();
        frame();
        assertNotNull(surface.first("0"));
        assertEquals("00000", row(140, 5));
        assertEquals(5, surface.texts.stream().filter(t -> t.y == 120).count());

        // Noon in 24-hour mode is 12, which reads 01100 over five dots.
        SystemClock.setCurrentTimeMillis(midnight + 12 * 3600 * 1000L);
        frame();
        assertNotNull(surface.first("12"));
        assertEquals("01100", row(140, 5));
    }

    @Test
    public void dateLineFollowsItsFormat() {
        start(NOW);
        // Each pair is a stored format and the line it should draw. "%s" prints NOW in epoch
        // seconds, 1700000000, and "none" draws no date.
        String[][] expected = {
                {"%d %b", "Tue 14 Nov"}, {"%m/%d", "Tue, 11/14"}, {"iso", "2023-11-14"},
                {"%s", "1700000000"}, {"none", null}};
        for (String[] format : expected) {
            prefs.edit().putString("pref_key_date_format", format[0]).apply();
            frame();
            // The format doubles as the assertion message, so a failure names its case.
            assertEquals(format[0], format[1], dateLine());
        }

        // Uppercasing covers the whole line, day name included. Turning the weekday off then drops
        // the leading "TUE, ".
        prefs.edit().putString("pref_key_date_format", "%b %d").putBoolean("pref_key_uppercase", true).apply();
        frame();
        assertEquals("TUE, NOV 14", dateLine());
        prefs.edit().putBoolean("pref_key_day_week", false).apply();
        frame();
        assertEquals("NOV 14", dateLine());
    }

    @Test
    public void batteryLineFormatsAndWarningColors() {
        // The level is sent before start, and the sticky broadcast is what the new engine picks
        // up.
        battery(73);
        start(NOW);
        assertEquals("73%", surface.textAt(256).text);
        assertEquals(Color.rgb(191, 191, 191), surface.textAt(256).color);
        // 73 is 64+8+1, so binary reads 0b1001001, and 4*16+9 gives hex 0x49.
        String[][] expected = {{"bin", "0b1001001"}, {"hex", "0x49"}};
        for (String[] format : expected) {
            prefs.edit().putString("pref_key_battery", format[0]).apply();
            frame();
            assertEquals(format[1], surface.textAt(256).text);
        }
        prefs.edit().putString("pref_key_battery", "none").apply();
        frame();
        // With format none, no text is drawn at 256.
        assertNull(surface.textAt(256));

        prefs.edit().putString("pref_key_battery", "dec").apply();
        battery(25);
        frame();
        // At 25% the battery text turns #FFA500 while the date keeps its gray, so the warning
        // touches only the battery line. At 15% the battery text turns red.
        assertEquals(Color.parseColor("#FFA500"), surface.textAt(256).color);
        assertEquals(Color.rgb(191, 191, 191), surface.textAt(64).color);
        battery(15);
        frame();
        assertEquals(Color.RED, surface.textAt(256).color);
    }

    @Test
    public void receivedConfigShowsInTheNextFrame() {
        start(NOW);
        // The listener writes the received config into preferences, and the next frame picks it up
        // without restarting the engine.
        Robolectric.setupService(CompanionAppListenerService.class)
                .onDataChanged(Fixtures.events(DataEvent.TYPE_CHANGED, Fixtures.config("/CONFIG")));
        frame();

        assertNotNull(surface.first("16"));
        // use24hours and showSeconds are on in the config, so "16" appears. The bit labels come to
        // 5 hour, 6 minute and 6 second labels, 17 in all.
        assertEquals(5 + 6 + 6, surface.texts.stream().filter(t -> t.text.matches("1|2|4|8|16|32")).count());
        // 320 - 320/8 = 280: under the received config the battery line is drawn at 280 instead of
        // 256, in binary.
        assertTrue(surface.textAt(320 - 320 / 8).text.startsWith("0b"));
        // The corner pixel checks the background drawn under the received config.
        assertEquals(Color.rgb(175, 175, 175), surface.bitmap.getPixel(2, 2));
    }

    @Test
    public void receivedConfigInAmbientKeepsTheAmbientPalette() {
        start(NOW);
        engine.onAmbientModeChanged(true);
        idle();
        Robolectric.setupService(CompanionAppListenerService.class)
                .onDataChanged(Fixtures.events(DataEvent.TYPE_CHANGED, Fixtures.config("/CONFIG")));
        // Only idle runs here, with no invalidate, yet the frame already shows the new config.
        idle();

        assertNotNull(surface.first("16"));
        // The background stays black in ambient mode despite the received theme.
        assertEquals(Color.BLACK, surface.bitmap.getPixel(2, 2));
        assertTrue(surface.textAt(320 - 320 / 8).text.startsWith("0b"));
    }

    @Test
    public void tapsToggleLabelsAndDigits() {
        start(NOW);
        // A tap in the middle toggles the bit labels, and a tap near the left edge toggles the
        // decimal digits. Each toggle is stored in preferences.
        engine.onTapCommand(CanvasWatchFaceService.TAP_TYPE_TAP, 160, 160, 0);
        idle();
        assertFalse(prefs.getBoolean("pref_key_bit_numbers", true));
        assertNull(surface.first("8"));
        assertNotNull(surface.first("10"));

        engine.onTapCommand(CanvasWatchFaceService.TAP_TYPE_TAP, 20, 160, 0);
        idle();
        assertFalse(prefs.getBoolean("pref_key_decimal_time", true));
        assertNull(surface.first("10"));

        // With touch turned off, taps in either zone change nothing.
        prefs.edit().putBoolean("pref_key_touch", false).apply();
        engine.onTapCommand(CanvasWatchFaceService.TAP_TYPE_TAP, 160, 160, 0);
        engine.onTapCommand(CanvasWatchFaceService.TAP_TYPE_TAP, 20, 160, 0);
        idle();
        assertFalse(prefs.getBoolean("pref_key_bit_numbers", true));
        assertFalse(prefs.getBoolean("pref_key_decimal_time", true));
    }

    @Test
    public void tapZoneEdges() {
        start(NOW);
        // The centre zone covers x and y from 116 to 204. Taps at 116 and 204 toggle the labels,
        // while 115 and 205 fall outside and toggle the decimal digits. No idle is needed because
        // the preference already reads changed right after onTapCommand.
        int[][] taps = {{116, 160}, {204, 116}, {115, 160}, {160, 205}};
        boolean[][] after = {{false, true}, {true, true}, {true, false}, {true, true}};
        for (int i = 0; i < taps.length; i++) {
            engine.onTapCommand(CanvasWatchFaceService.TAP_TYPE_TAP, taps[i][0], taps[i][1], 0);
            assertEquals(after[i][0], prefs.getBoolean("pref_key_bit_numbers", true));
            assertEquals(after[i][1], prefs.getBoolean("pref_key_decimal_time", true));
        }

        // A complication in slot 0 moves the zone up. y 81 now toggles the labels, while y 170
        // falls outside and toggles the decimal digits.
        engine.onComplicationDataUpdate(0, data(3, null));
        engine.onTapCommand(CanvasWatchFaceService.TAP_TYPE_TAP, 160, 81, 0);
        assertFalse(prefs.getBoolean("pref_key_bit_numbers", true));
        engine.onTapCommand(CanvasWatchFaceService.TAP_TYPE_TAP, 160, 170, 0);
        assertFalse(prefs.getBoolean("pref_key_decimal_time", true));
    }

    @Test
    public void complicationTapRunsItsActionOrAsksForPermission() {
        start(NOW);
        Intent open = new Intent("com.example.OPEN_COMPLICATION");
        // Slot 0 holds a tap action, and slot 1 reports that permission is missing.
        engine.onComplicationDataUpdate(0, data(3, PendingIntent.getActivity(app, 0, open, PendingIntent.FLAG_IMMUTABLE)));
        engine.onComplicationDataUpdate(1, data(ComplicationData.TYPE_NO_PERMISSION, null));

        // (99, 232) lies in the left slot and starts the complication's own activity.
        engine.onTapCommand(CanvasWatchFaceService.TAP_TYPE_TAP, 99, 232, 0);
        assertEquals(open.getAction(), shadowOf(app).getNextStartedActivity().getAction());
        // From here on, an intent that does not resolve makes startActivity throw, so the activity
        // the right slot opens must resolve.
        shadowOf(app).checkActivities(true);
        engine.onTapCommand(CanvasWatchFaceService.TAP_TYPE_TAP, 219, 232, 0);
        assertEquals(ComplicationHelperActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Complication taps leave both toggles unchanged.
        assertTrue(prefs.getBoolean("pref_key_bit_numbers", true));
        assertTrue(prefs.getBoolean("pref_key_decimal_time", true));
    }

    @Test
    public void ambientFrameBlanksSecondsAndPeekCard() {
        // commit writes at once, so the setting is in place before the engine starts.
        prefs.edit().putBoolean("pref_key_show_seconds", true).commit();
        start(NOW);
        // With seconds shown, 20 seconds reads 010100 on the row at y 190.
        assertEquals("010100", row(190, 6));

        engine.onAmbientModeChanged(true);
        engine.onPeekCardPositionUpdate(new Rect(0, 260, 320, 320));
        idle();
        // Ambient mode keeps the minutes, 13 as 001101 at y 150, and the decimal digits. It blanks
        // the seconds row and the date.
        assertEquals("001101", row(150, 6));
        assertEquals("000000", row(190, 6));
        assertNotNull(surface.first("10"));
        assertNull(dateLine());
        // The peek card starts at y 260, and every pixel from 262 down must be black.
        for (int x = 0; x < 320; x++) {
            for (int y = 262; y < 320; y++) assertEquals(Color.BLACK, surface.bitmap.getPixel(x, y));
        }
    }

    @Test
    public void ambientPaletteAndAmbientSettings() {
        start(NOW);
        engine.onAmbientModeChanged(true);
        idle();
        // The default ambient palette draws the labels in LTGRAY.
        assertEquals(Color.LTGRAY, surface.first("8").color);

        // These edits are followed only by idle, so a preference change by itself redraws the
        // face. The custom color appears in ambient mode as rgb(246, 104, 94), not as the stored
        // value.
        prefs.edit().putInt("pref_key_color", 0xFFF44336).putBoolean("pref_key_ambient_color", true)
                .putBoolean("pref_key_ambient_numbers", false).putBoolean("pref_key_ambient", true).apply();
        idle();
        assertEquals(Color.rgb(246, 104, 94), surface.first("8").color);
        assertNull(surface.first("10"));
        assertEquals("Tue, Nov 14", dateLine());
        assertEquals("50%", surface.textAt(256).text);
    }

    @Test
    public void complicationsLiftTheRowsAndDraw() {
        start(NOW);
        assertFalse(surface.lit(99, 232));

        engine.onComplicationDataUpdate(0, data(3, null));
        idle();
        // One complication lifts the label row by 320/9, which is 35 in integer division, from 120
        // to 85, and the slot at (99, 232) is drawn.
        assertEquals(120f - 320 / 9, surface.first("8").y, 0f);
        assertTrue(surface.lit(99, 232));

        engine.onComplicationDataUpdate(1, data(ComplicationData.TYPE_EMPTY, null));
        idle();
        // An empty slot 1 does not lift the rows.
        assertEquals(120f - 320 / 9, surface.first("8").y, 0f);

        engine.onComplicationDataUpdate(0, data(ComplicationData.TYPE_EMPTY, null));
        idle();
        // Emptying slot 0 puts the rows back at 120 and clears the slot's dots.
        assertEquals(120f, surface.first("8").y, 0f);
        assertFalse(surface.lit(99, 232));
    }

    @Test
    public void sidesMapToSlotsAndTypes() {
        assertEquals(0, WatchFaceService.getSideIndex(ComplicationConfigActivity.Side.LEFT));
        assertEquals(1, WatchFaceService.getSideIndex(ComplicationConfigActivity.Side.RIGHT));
        // Both sides offer the same slot list.
        assertArrayEquals(new int[] {5, 6, 3, 7}, WatchFaceService.getSideSlots(ComplicationConfigActivity.Side.LEFT));
        assertArrayEquals(new int[] {5, 6, 3, 7}, WatchFaceService.getSideSlots(ComplicationConfigActivity.Side.RIGHT));
    }

    @Test
    public void ticksEverySecondWhileVisibleAndFollowsTimeZone() {
        start(NOW);
        int frames = surface.frames;
        // While the face is visible and interactive, it redraws at least once per second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(surface.frames >= frames + 3);

        // GMT+05:00 turns 22:13 into 03:13, so "3" appears once the zone broadcast is handled.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        idle();
        assertNotNull(surface.first("3"));

        engine.onAmbientModeChanged(true);
        idle();
        frames = surface.frames;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // In ambient mode the per-second redraws stop, and each onTimeTick adds exactly one frame.
        assertEquals(frames, surface.frames);
        engine.onTimeTick();
        idle();
        assertEquals(frames + 1, surface.frames);
    }
}
