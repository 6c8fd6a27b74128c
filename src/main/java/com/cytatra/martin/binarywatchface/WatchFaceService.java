package com.cytatra.martin.binarywatchface;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.support.wearable.complications.rendering.ComplicationDrawable;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.cytatra.martin.android.wearable.binarywatchface.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class WatchFaceService extends CanvasWatchFaceService {

    public static boolean showDecimals = true;
    public static boolean showBits = true;
    public static boolean secondsVisible = false;
    public static boolean use24Hour = false;
    public static int primaryColor = Color.WHITE;
    public static int accentColor = Color.WHITE;
    public static String theme = "dark";
    public static String zoomFactor = "normal";
    public static boolean showDayOfWeek = true;
    public static boolean dateInAmbient = false;
    public static String batteryFormat = "dec";
    public static String handEffect = "glow";
    public static String secondHandStyle = "all";
    public static boolean tapEnabled = true;
    public static boolean numbersInAmbient = true;
    public static String dateFormat = "%b %d";
    public static boolean dateUppercase = false;
    public static boolean useCustomColors = false;
    public static boolean settingsDirty = false;

    private static String datePattern = "%b %d";

    static int getSideIndex(ComplicationConfigActivity.Side side) {
        // Any other side maps to -1.
        switch (side) { case LEFT: return 0; case RIGHT: return 1; }
        return -1;
    }

    static int[] getSideSlots(ComplicationConfigActivity.Side side) {
        switch (side) {
            case LEFT: return COMPLICATION_SLOTS[0];
            case RIGHT: return COMPLICATION_SLOTS[1];
        }
        // Any other side gets no supported types.
        return new int[]{};
    }

    private float getBatteryPercent() {
        // A null receiver returns the last sticky battery intent without registering anything.
        Intent batteryIntent = this.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent != null ? batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1): -1;
        int scale = batteryIntent != null ? batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1): -1;

        // Falls back to 50 when the intent or either extra is missing. Level 45 of scale 100 gives
        // 45.0.
        return level != -1 && scale != -1 ? ((float) level / scale) * 100.0f : 50f;
    }

    static int[] getComplicationIds() {
        return COMPLICATION_IDS;
    }

    private static final long SECOND_MILLIS = TimeUnit.SECONDS.toMillis(1);
    private static final int ORANGE_COLOR = Color.parseColor("#FFA500");

    private static final int[] COMPLICATION_IDS = {0, 1};

    // Supported complication data types for each side
    private static final int[][] COMPLICATION_SLOTS = {
            {5, 6, 3, 7},
            {5, 6, 3, 7}
    };

    private class WatchFaceEngine extends CanvasWatchFaceService.Engine implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

        GoogleApiClient apiClient;
        Calendar calendar;
        SimpleDateFormat dateFormatter;
        boolean isRound;
        boolean burnInProtection;
        boolean lowBitAmbient;
        boolean ambientMode;
        boolean receiverRegistered;
        int bottomInset;

        private DashPathEffect dashEffect;
        private Rect peekCardBounds;
        private int peekCardTop;

        private Paint backgroundPaint;
        private Paint timePaint;
        private Paint handFillPaint;
        private Paint ringPaint;
        private Paint bitLabelPaint;
        private Paint infoTextPaint;
        private Paint glowPaint;
        private Paint tickPaint;
        private Paint ripplePaint;
        private BitmapShader gridShader;
        private BitmapShader ambientShader;
        private BitmapShader accentShader;
        private int dotRadius;
        private float textSize;
        private float scale;

        private int screenWidth, screenHeight, centerX, centerY;

        private SparseArray<ComplicationData> complicationData;
        private SparseArray<ComplicationDrawable> complicationDrawables;
        private int complicationOffset = 0;

        private Point tapPoint = new Point();
        private boolean tapFeedback;
        private int rippleRadius = 50;
        private int rippleAlpha = 128;
        private int digitsAlpha = 255;
        private int bitsAlpha = 255;

        final Handler tickHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only message 0 drives the chain. restartTicking removes pending 0s before
                // posting, so only one chain runs.
                if (msg.what == 0) {
                    invalidate();
                    // Rescheduling stops by itself once the face is hidden or ambient. Ambient
                    // redraws then come from onTimeTick.
                    if (isTickingActive()) {
                        long timeMs = System.currentTimeMillis();
                        // Aligns the next redraw to the next whole second. At 12,345 ms the delay
                        // is 655 ms, so the frame lands at 13,000.
                        long delayMs = SECOND_MILLIS - (timeMs % SECOND_MILLIS);
                        tickHandler.sendEmptyMessageDelayed(0, delayMs);
                    }
                }
            }
        };

        private SharedPreferences.OnSharedPreferenceChangeListener prefsListener =
                new SharedPreferences.OnSharedPreferenceChangeListener() {
                    @Override
                    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                        // The key is ignored: any change reloads every setting, recomputes all
                        // paints and marks the next frame dirty. Interactive mode already redraws
                        // every second, so only ambient needs invalidate.
                        WearSettingsSync.loadSettings(prefs);
                        settingsDirty = true;
                        refreshPaints();
                        if (ambientMode) invalidate();
                    }
                };

        final BroadcastReceiver timeZoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Picks up the new zone for calendar, which dateFormatter also uses.
                calendar.setTimeZone(TimeZone.getDefault());
                invalidate();
            }
        };

        // Distance from the centre to the edge of a square with rounded corners along the given angle
        private double squareEdgeDistance(double angle, double halfSize, double halfStroke) {
            // Distances use one quadrant's corner arc: a circle of radius halfStroke whose centre
            // lies squareDiagonal from the middle, on the 45° line.
            double squareDiagonal = Math.hypot(halfSize - halfStroke, halfSize - halfStroke);
            // Angle at which a ray leaves the straight edge and meets the rounded corner. For
            // halfSize 100 and halfStroke 33 it is atan(67/100), about 33.8°.
            double square45degreeAngle = Math.atan((halfSize - halfStroke)/halfSize);

            // The square is symmetric per quarter turn, so a non-negative angle folds into [0,
            // π/2) and is measured from one side's normal.
            double shapeAngle = angle % (Math.PI/2);
            // On a straight side the distance is halfSize / cos. With halfSize 100 and a 30° angle
            // that gives 115.5.
            if (shapeAngle <= square45degreeAngle) return halfSize / (Math.cos(shapeAngle));
            else if (shapeAngle > Math.PI/2 - square45degreeAngle) return halfSize / (Math.cos(Math.PI/2 - shapeAngle));
            else {
                // Ray-circle intersection: t = d·cos(α) + sqrt(d²·cos²(α) − (d² − r²)), where α is
                // the angle off the 45° line.
                double powerOf2 = squareDiagonal * squareDiagonal - halfStroke * halfStroke;
                double cosAdjacentSquared = squareDiagonal * Math.cos(Math.PI/4 - shapeAngle);
                cosAdjacentSquared *= cosAdjacentSquared;
                double discriminant = cosAdjacentSquared - powerOf2;

                // A negative discriminant means the ray misses the corner circle. The method then
                // returns 0, which puts both tick ends on the centre.
                if (discriminant < 0) {
                    return 0;
                } else {
                    return squareDiagonal * Math.cos(Math.PI/4 - shapeAngle) + Math.sqrt(discriminant);
                }
            }
        }

        private int blendWithWhite(int color, float percent) {
            float inverse = 1.0f - percent;
            // Each channel moves percent of the way toward 255, and alpha is kept. Red 100 at 0.2
            // becomes 100·0.8 + 51 = 131.
            float r = (Color.red(color) * inverse / 255.0f + percent) * 255.0f;
            float g = (Color.green(color) * inverse / 255.0f + percent) * 255.0f;
            float b = (Color.blue(color) * inverse / 255.0f + percent) * 255.0f;
            return Color.argb(Color.alpha(color), (int) (r), (int) (g), (int) (b));
        }

        private BitmapShader createStripeShader(int stripeWidth, int color) {
            // The tile is 2×2 cells of stripeWidth. Top-left and bottom-right get the color, the
            // other two are painted black. With stripeWidth 2 the tile is 4×4 px.
            final int shaderW = stripeWidth * 2;
            final int shaderH = stripeWidth * 2;

            Bitmap bitmap = Bitmap.createBitmap(shaderW, shaderH, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);

            Paint p = new Paint();
            p.setStyle(Paint.Style.FILL);
            p.setColor(color);

            Rect r = new Rect(0, 0, stripeWidth, stripeWidth);
            c.drawRect(r, p);

            r.offset(stripeWidth, stripeWidth);
            c.drawRect(r, p);

            // Erase part of the stripes
            p.setColor(Color.BLACK);
            // Moves the rect to the bottom-left cell, and the next offset moves it to the
            // top-right, so every pixel of the tile is written.
            r.offset(-stripeWidth, 0);
            c.drawRect(r, p);
            r.offset(stripeWidth, -stripeWidth);
            c.drawRect(r, p);

            return new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }

        private void drawBinaryRow(int value, int bits, int radius, int y, Canvas canvas, RowPlacement placement) {
            boolean rowBits[] = toBits(value, bits);
            // Row width is radius·scale truncated. 160 at scale 1.1 gives 176.
            int width = (int) (radius * scale);
            float startX = (canvas.getWidth() - width) / 2;

            int exponent = bits - 1;
            int textY = 0;
            // For NONE, textY stays 0.
            switch(placement) {
                case ABOVE: textY = y - dotRadius * 2; break;
                case BELOW: textY = y + dotRadius * 3 + dotRadius/2; break;
            }

            for(int i = 0; i < bits; i++) {
                // Spreads bits evenly over width, so bits must be at least 2 or the integer
                // division fails. With radius 160 and scale 1, six bits sit at offsets 0, 32, …,
                // 160. Four bits sit at 0, 53, 106, 160.
                float x = startX + (i * width / (bits - 1));

                // Labels count down from 2^(bits−1), matching toBits, which puts the most
                // significant bit first.
                if (bitsAlpha>0) canvas.drawText(String.valueOf((int) Math.pow(2, exponent)), x, textY, bitLabelPaint);
                exponent--;

                if(rowBits[i]) {
                    // The ring stroke is centred on dotRadius, so the fill stops at the ring's
                    // inner edge. dotRadius 10 with stroke 3 gives 8.5.
                    float ringCompensation = dotRadius - ringPaint.getStrokeWidth() / 2f;
                    canvas.drawCircle(x, y, dotRadius, ringPaint);
                    canvas.drawCircle(x, y, ringCompensation, handFillPaint);
                } else {
                    canvas.drawCircle(x, y, dotRadius, ringPaint);
                }
            }
        }

        private void startRipple(int x, int y, long tapTime) {
            tapFeedback = true;
            tapPoint.set(x, y);
            rippleRadius = 50;
            rippleAlpha = 128;
        }

        private void drawTicks(Canvas canvas, int sec) {
            tickPaint.setStrokeWidth(1.8f);
            tickPaint.setAlpha(144);

            // All 60 ticks are drawn dim first, then the theme-dependent highlight is drawn over
            // them.
            for(int i=0; i<60; i++) {
                drawTick(canvas, i, tickPaint);
            }

            if (theme.equals("light")) {
                drawGlowTicks(canvas, sec);
            } else {
                drawWaveTicks(canvas, sec);
            }
        }

        private void drawTick(Canvas canvas, int i, Paint paint) {
            int ticklen = 5;
            int innerTickRadius = centerX - 10;
            int outerTickRadius = centerX - 10 + ticklen;
            // Tick i of 60 is 6° per step, clockwise from 12 o'clock: x uses sin and y uses −cos.
            float tickRotation = (float) (i * Math.PI * 2 / 60);

            // Square screens follow a rounded square with corner radius centerX/3, between radii
            // centerX−10 and centerX−2.
            if (!isRound) {
                innerTickRadius = (int) squareEdgeDistance(tickRotation, centerX - 10, centerX / 3);
                outerTickRadius = (int) squareEdgeDistance(tickRotation, centerX - 2, centerX / 3);
            }

            // With an inset of at least 30 px, ticks 25–35 (150°–210°) are pulled up to sit
            // between the inset edge and the bottom.
            if (bottomInset >= 30 && i > 24 && i < 36) {
                innerTickRadius = (int) squareEdgeDistance(tickRotation, centerY - bottomInset - 3, centerX / 4);
                outerTickRadius = (int) squareEdgeDistance(tickRotation, centerY - 2, centerX / 4);
            }

            float x2 = centerX + innerTickRadius * (float) Math.sin(tickRotation);
            float y2 = centerY + innerTickRadius * (float) -Math.cos(tickRotation);
            float x3 = centerX + outerTickRadius * (float) Math.sin(tickRotation);
            float y3 = centerY + outerTickRadius * (float) -Math.cos(tickRotation);
            canvas.drawLine(x2, y2, x3, y3, paint);
        }

        private void drawComplications(Canvas canvas, long currentTimeMillis) {
            for (int complicationId : getComplicationIds()) {
                ComplicationDrawable complicationDrawable = complicationDrawables.get(complicationId);
                // Colors are reapplied every frame from the static settings, so changes show
                // without rebuilding the drawables.
                complicationDrawable.setIconColorActive(WatchFaceService.accentColor);
                complicationDrawable.setRangedValuePrimaryColorActive(WatchFaceService.accentColor);
                complicationDrawable.setBorderColorActive(dimColor(primaryColor));
                complicationDrawable.draw(canvas, currentTimeMillis);
            }
        }

        private void drawInfoText(String date, int x, int y, Canvas canvas) {
            if (! ambientMode) {
                // Only text in the lower half, the battery line, changes color. Below 26 % it is
                // orange. Below 16 % the red call overrides it.
                if (getBatteryPercent() < 26 && y > canvas.getHeight() / 2) { infoTextPaint.setColor(ORANGE_COLOR); }
                if (getBatteryPercent() < 16 && y > canvas.getHeight() / 2) { infoTextPaint.setColor(Color.RED); }
            }
            canvas.drawText(date, x, y, infoTextPaint);
            // Restores the dimmed primary color, since infoTextPaint is shared by the date and
            // battery lines. In ambient the color is left as applyThemePaints set it.
            if (! ambientMode) { infoTextPaint.setColor(dimColor(primaryColor)); }
        }

        private BitmapShader createCheckerShader(int cellSize, int color) {
            // The tile is 4×4 cells, filled with color, then six cells are painted black: (0,0),
            // (1,1), (2,2), (0,2), (2,0) and (3,3). That leaves 10 of 16 colored.
            final int shaderWH = cellSize * 4;

            Bitmap bitmap = Bitmap.createBitmap(shaderWH, shaderWH, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);

            Paint p = new Paint();
            p.setStyle(Paint.Style.FILL);
            p.setColor(color);

            Rect r = new Rect(0, 0, shaderWH, shaderWH);
            c.drawRect(r, p);

            // Erase part of the grid
            p.setColor(Color.BLACK);
            r = new Rect(0, 0, cellSize, cellSize);
            c.drawRect(r, p);                   // 1st square (top left)

            r.offset(cellSize, cellSize);
            c.drawRect(r, p);

            r.offset(cellSize, cellSize);
            c.drawRect(r, p);

            // Offset back two cell sizes
            r.offset(-cellSize * 2, 0);
            c.drawRect(r, p);

            r.offset(cellSize * 2, - cellSize *2);
            c.drawRect(r, p);

            r.offset(cellSize, cellSize * 3);
            c.drawRect(r, p);

            return new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }

        private WatchFaceEngine() {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(WatchFaceService.this);
            builder.addConnectionCallbacks(this);
            builder.addOnConnectionFailedListener(this);
            builder.addApi(Wearable.API);
            apiClient = builder.build();
        }

        private void drawBoostTicks(Canvas canvas, int sec) {
            tickPaint.setStrokeWidth(1.8f);
            tickPaint.setAlpha(144);
            // Draws every tick before sec, then the highlighted one, so the trail grows through
            // the minute.
            for (int i = 0; i < sec; i++) {
                drawTick(canvas, i, tickPaint);
            }
            drawGlowTicks(canvas, sec);
        }

        private int findComplicationAt(int x, int y) {
            final long now = System.currentTimeMillis();
            for (int i = 0; i < getComplicationIds().length; i++) {
                int complicationId = getComplicationIds()[i];
                ComplicationData data = complicationData.get(complicationId);
                // Unconfigured or empty data is never returned as a tap target. Only currently
                // active data counts.
                if (data != null && data.isActive(now) && data.getType() != ComplicationData.TYPE_NOT_CONFIGURED && data.getType() != ComplicationData.TYPE_EMPTY) {
                    ComplicationDrawable drawable = complicationDrawables.get(complicationId);
                    Rect bounds = drawable.getBounds();
                    // Zero-width bounds mean layoutComplications has not run for this slot.
                    if (bounds.width() > 0) {
                        if (bounds.contains(x, y)) return complicationId;
                    } else {
                        Log.e("WatchFaceService", "Not a recognized complication id.");
                    }
                }
            }
            // -1 means no slot contains the point. It is checked against in onTapCommand.
            return -1;
        }

        private void drawGlowTicks(Canvas canvas, int sec) { drawTick(canvas, sec, glowPaint); }

        private void drawWaveTicks(Canvas canvas, int sec) {
            // Four fading ticks on each side of sec. Stroke is 4, 3, 2, 1 and alpha is 255, 127,
            // 85, 63. sec+i past 59 wraps through sin/cos.
            for(int i=1; i<5; i++) {
                tickPaint.setStrokeWidth(5-i);
                tickPaint.setAlpha(255/i);
                drawTick(canvas, sec+i, tickPaint);
                drawTick(canvas, sec-i, tickPaint);
            }
            drawGlowTicks(canvas, sec);
        }

        private void layoutComplications(int width, int height) {
            Log.d("WatchFaceService", "setComplicationsBounds(" + width + ", " + height + ")");
            // For width 320: diameter 71, rowWidth 160, margin 20, leftBound 44, rightBound 204.
            // Left spans x 64–135 and right spans x 184–255, both square.
            int totalDiameter = (int) (width / 4.5);
            int rowWidth = width / 2;
            int justifyMargin = width / 16;
            // The offset is measured from the top and includes rowWidth. With height 320 and no
            // seconds it is 37 + 160 = 197.
            int verticalOffset = secondsVisible ? height / 6 : (int) (height / 8.5);
            int leftBound = (rowWidth - totalDiameter) / 2;
            int rightBound = rowWidth + leftBound;
            verticalOffset += rowWidth;
            Log.d("WatchFaceService", "Seconds are visible: " + secondsVisible);
            Log.d("WatchFaceService", "Vertical offset set to: " + verticalOffset);

            ComplicationDrawable leftComplicationDrawable = complicationDrawables.get(0);
            leftComplicationDrawable.setBounds(new Rect(leftBound + justifyMargin, verticalOffset, leftBound + totalDiameter + justifyMargin, verticalOffset + totalDiameter));

            ComplicationDrawable rightComplicationDrawable = complicationDrawables.get(1);
            rightComplicationDrawable.setBounds(new Rect(rightBound - justifyMargin,  verticalOffset, rightBound + totalDiameter - justifyMargin, verticalOffset + totalDiameter));
        }

        private BitmapShader createWhiteStripeShader(int stripeWidth) { return createStripeShader(stripeWidth, Color.WHITE);}

        private void applyComplicationColors(int highlightColor, int textColor) {
            // Complication drawables exist only from API 25, matching initComplications.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                for (int complicationId : getComplicationIds()) {
                    ComplicationDrawable complicationDrawable =
                            complicationDrawables.get(complicationId);
                    complicationDrawable.setBackgroundColorActive(highlightColor);
                    complicationDrawable.setRangedValueSecondaryColorActive(WatchFaceService.theme.equals("dark")
                            ? Color.DKGRAY
                            : Color.GRAY);
                    complicationDrawable.setTextColorActive(textColor);
                }
            }
        }

        private BitmapShader createWhiteCheckerShader(int cellSize) { return createCheckerShader(cellSize, Color.WHITE);}

        private void applyThemePaints() {
            // Clear shadows, mask filters ... not used in ambient mode
            clearShadows();
            clearMaskFilters();

            // Without custom colors the ambient palette is gray and white with the white tile
            // shader. Otherwise primary and accent are lightened 20 %.
            if (!useCustomColors) {
                infoTextPaint.setColor(Color.LTGRAY);
                handFillPaint.setColor(Color.WHITE);
                handFillPaint.setShader(ambientShader);
                bitLabelPaint.setColor(Color.LTGRAY);
                ringPaint.setColor(Color.LTGRAY);
            } else {
                int lightPrimary = blendWithWhite(primaryColor, 0.2f);
                int lightAccent = blendWithWhite(accentColor, 0.2f);
                infoTextPaint.setColor(lightPrimary);
                handFillPaint.setColor(lightAccent);
                handFillPaint.setShader(accentShader);
                bitLabelPaint.setColor(lightPrimary);
                ringPaint.setColor(lightPrimary);
            }

            backgroundPaint.setColor(Color.BLACK);
            ringPaint.setStrokeWidth(2f);
            timePaint.setShader(gridShader);
            infoTextPaint.setTypeface(Typeface.DEFAULT);
        }

        private boolean[] toBits(int value, int length) {
            boolean[] ret = new boolean[length];
            for(int i=0; i < length; i++) {
                // Bit i of value lands at index length−1−i. Bits at or above length are dropped.
                // 13 with length 4 gives [true, true, false, true].
                ret[(length - 1) - i] = ((value & (1 << i)) != 0);
            }
            return ret;
        }

        private BitmapShader createGrayShader(int cellSize) {
            final int shaderWidth = cellSize * 4;
            // The tile is 4×5 cells, but only cells (0,0) and (1,1) are painted. The rest of the
            // new bitmap stays transparent, so the background shows through the digits.
            final int shaderHeight = cellSize * 5;

            Bitmap bitmap = Bitmap.createBitmap(shaderWidth, shaderHeight, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);

            Paint p = new Paint();
            p.setStyle(Paint.Style.FILL);
            p.setColor(Color.LTGRAY);

            Rect r = new Rect(0, 0, cellSize, cellSize);
            c.drawRect(r, p);

            r.offset(cellSize, cellSize);
            c.drawRect(r, p);

            return new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }

        private void clearShadows() {
            tickPaint.clearShadowLayer();
            infoTextPaint.clearShadowLayer();
            ringPaint.clearShadowLayer();
            bitLabelPaint.clearShadowLayer();
            timePaint.clearShadowLayer();
        }

        private int toTwelveHour(int hour) {
            // 0 maps to 12, 13 to 1, and 12 stays 12, so the result always fits 4 bits.
            int hour12 = hour % 12;
            if (hour12 == 0) hour12 = 12;
            return hour12;
        }

        private void clearMaskFilters() {
            handFillPaint.setMaskFilter(null);
            glowPaint.setMaskFilter(null);
        }

        private int dimColor(int color) {
            // Scales each channel to 192/256 (75 %) and returns an opaque color. White (-1)
            // becomes 191 gray.
            return Color.rgb(Color.red(color) * 192 / 256,
                    Color.green(color) * 192 / 256,
                    Color.blue(color) * 192 / 256);
        }

        private void clearTapFeedback() { tapFeedback = false; }
        private String formatTwoDigits(int value) { return String.format("%02d", value); }

        private void initComplications() {
            Log.d("WatchFaceService", "initializeComplications()");
            complicationData = new SparseArray<ComplicationData>(getComplicationIds().length);
            ComplicationDrawable leftComplicationDrawable = (ComplicationDrawable) getDrawable(R.drawable.custom_complication_styles);
            leftComplicationDrawable.setContext(getApplicationContext());
            ComplicationDrawable rightComplicationDrawable = (ComplicationDrawable) getDrawable(R.drawable.custom_complication_styles);
            rightComplicationDrawable.setContext(getApplicationContext());

            complicationDrawables = new SparseArray<ComplicationDrawable>(getComplicationIds().length);
            complicationDrawables.put(0, leftComplicationDrawable);
            complicationDrawables.put(1, rightComplicationDrawable);
            setActiveComplications(WatchFaceService.getComplicationIds());
        }

        private int lightenAccent(int accent) { return blendWithWhite(accent, 0.2f); }

        private void registerTimeZoneReceiver() {
            // The flag keeps the receiver from being registered twice or unregistered when absent,
            // which would throw.
            if (receiverRegistered) return;
            receiverRegistered = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
            WatchFaceService.this.registerReceiver(timeZoneReceiver, filter);
        }

        private void registerPrefsListener() {
            PreferenceManager.getDefaultSharedPreferences(WatchFaceService.this)
                    .registerOnSharedPreferenceChangeListener(prefsListener);
        }

        @Override
        public void onConnectionSuspended(int cause) {}

        @Override
        public void onTapCommand(int tapType, int x, int y, long eventTime) {
            // Both axes use screenWidth, so the 90×90 zone is centred at (w/2, w/2). Bounds are
            // exclusive.
            int minY = (screenWidth / 2) - 45;
            int minX = (screenWidth / 2) - 45;
            int maxY = (screenWidth / 2) + 45;
            int maxX = (screenWidth / 2) + 45;

            switch (tapType) {
                case TAP_TYPE_TOUCH_CANCEL:
                    clearTapFeedback();
                    break;
                case TAP_TYPE_TAP:
                    int tappedComplicationId = -1;
                    // Complications are only hit-tested from API 25 up, where they exist.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                        tappedComplicationId = findComplicationAt(x, y);
                        if (tappedComplicationId != -1) handleComplicationTap(tappedComplicationId);
                    }

                    // A complication tap consumes the tap, so it never also toggles digits or bit
                    // labels.
                    if (! tapEnabled || tappedComplicationId != -1) break;

                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                    // The zone is shifted up by complicationOffset, like the binary rows. Inside
                    // it toggles bit labels, and anywhere else toggles the decimal digits.
                    if (x > minX && x < maxX && y > minY - complicationOffset && y < maxY - complicationOffset) {
                        showBits = !showBits;
                        // Writing the default prefs also fires prefsListener, which reruns
                        // refreshPaints.
                        pref.edit().putBoolean("pref_key_bit_numbers", showBits).apply();
                        ripplePaint.setColor(bitLabelPaint.getColor());
                    } else {
                        showDecimals = !showDecimals;
                        pref.edit().putBoolean("pref_key_decimal_time", showDecimals).apply();
                        ripplePaint.setColor(Color.argb(255, 144, 144, 144));
                    }
                    startRipple(x, y, eventTime);
                    invalidate();
                    syncSettings();
                    break;
                default:
                    super.onTapCommand(tapType, x, y, eventTime);
            }
        }

        private void handleComplicationTap(int complicationId) {
            Log.d("WatchFaceService", "onComplicationTap()");

            ComplicationData complicationData = this.complicationData.get(complicationId);
            if (complicationData != null) {
                    // A tap action takes precedence. Only data without one is checked for the
                    // no-permission type, which opens the permission request.
                    if (complicationData.getTapAction() != null) {
                        try {
                            complicationData.getTapAction().send();
                        } catch (PendingIntent.CanceledException e) {
                            Log.e("WatchFaceService", "onComplicationTap() tap action error: " + e);
                        }

                    } else if (complicationData.getType() == ComplicationData.TYPE_NO_PERMISSION) {
                        ComponentName componentName = new ComponentName(getApplicationContext(), WatchFaceService.class);
                        Intent permissionRequestIntent = ComplicationHelperActivity.createPermissionRequestHelperIntent(getApplicationContext(), componentName);
                        startActivity(permissionRequestIntent);
                    }
            } else {
                Log.d("WatchFaceService", "No PendingIntent for complication " + complicationId + ".");
            }
        }

        /**
         * Pushes the current settings through the Wearable API client after a tap toggle.
         */
        private void syncSettings() { WearSettingsSync.sendConfig(apiClient); }

        private void updateDateFormat() {
            // Accepts two different tokens among %b, %d and %m, joined by space, dot, slash or
            // dash. Only the five exact cases below get their own pattern, so "%m-%d" falls to
            // "MMM dd".
            if (dateFormat.matches("^(%[bdm])[\\ .\\/-](?!\\1)(%[bdm])$")) {
                switch (dateFormat) {
                    case "%b %d":
                        datePattern = "MMM dd";
                        break;
                    case "%m/%d":
                        datePattern = "MM/dd";
                        break;
                    case "%d/%m":
                        datePattern = "dd/MM";
                        break;
                    case "%d %b":
                        datePattern = "dd MMM";
                        break;
                    case "%d.%m":
                        datePattern = "dd.MM";
                        break;
                    default:
                        datePattern = "MMM dd";
                }

                // When showDayOfWeek is off the plain pattern is kept, and no weekday is added.
                if (! showDayOfWeek) return;
                // Prefixes the weekday, so "%b %d" shows like "Tue, Mar 05". "%d %b" drops the
                // comma.
                datePattern = (dateFormat.equals("%d %b") ? "EEE " : "EEE, ") + datePattern;

            } else if (dateFormat.equals("iso")) {
                datePattern = "yyyy-MM-dd";
            } else if (dateFormat.equals("%s")) {
                // "ts" is a marker read by onDraw, which prints Unix seconds instead of a date.
                datePattern = "ts";
            } else if (dateFormat.equals("none")) {
                // null hides the date line in onDraw.
                datePattern = null;
            } else {
                datePattern = "MMM dd";
            }
        }

        private void unregisterTimeZoneReceiver() {
            if (!receiverRegistered) return;
            receiverRegistered = false;
            WatchFaceService.this.unregisterReceiver(timeZoneReceiver);
        }

        private void unregisterPrefsListener() {
            PreferenceManager.getDefaultSharedPreferences(WatchFaceService.this)
                    .unregisterOnSharedPreferenceChangeListener(prefsListener);
        }

        private void applyShadows() {
            tickPaint.setShadowLayer(1f * scale, 1, 1, Color.parseColor("#656565"));
            infoTextPaint.setShadowLayer(1f * scale, 1, 1, Color.parseColor("#656565"));
            ringPaint.setShadowLayer(1f * scale, 1, 1, Color.parseColor("#656565"));
            bitLabelPaint.setShadowLayer(1f * scale, 1, 1, Color.parseColor("#656565"));
            timePaint.setShadowLayer(2f * scale, 2, 2, Color.GRAY);
        }

        private boolean isTickingActive() { return isVisible() && !isInAmbientMode(); }

        private void restartTicking() {
            tickHandler.removeMessages(0);
            if (isTickingActive()) tickHandler.sendEmptyMessage(0);
        }

        private void applyColorTheme() {
            // Themes other than "dark" and "light" leave background, digits and complication
            // colors unchanged.
            switch(WatchFaceService.theme) {
                case "dark":
                    backgroundPaint.setColor(Color.BLACK);
                    timePaint.setARGB(255, 48, 48, 48);
                    applyComplicationColors(Color.BLACK, Color.WHITE);
                    clearShadows();
                    break;
                case "light":
                    backgroundPaint.setColor(Color.rgb(175, 175, 175));
                    timePaint.setARGB(255, 165, 165, 165);
                    applyComplicationColors(Color.rgb(175, 175, 175), Color.DKGRAY);
                    applyShadows();
                    break;
            }
        }

        private void applyMaskFilters() {
            // "glow" blurs both the hand fill and the highlight tick. "bezel" embosses only the
            // fill. Any other value removes both filters.
            switch(WatchFaceService.handEffect) {
                case "glow":
                    handFillPaint.setMaskFilter(new BlurMaskFilter(18, BlurMaskFilter.Blur.SOLID));
                    glowPaint.setMaskFilter(new BlurMaskFilter(18, BlurMaskFilter.Blur.SOLID));
                    break;
                case "bezel":
                    handFillPaint.setMaskFilter(new EmbossMaskFilter(new float[] {0,-0.5f,0.11f}, 0.6f, 15, 1));
                    break;
                default:
                    clearMaskFilters();
            }
        }

        private void applyTextSize() {
            switch(WatchFaceService.zoomFactor) {
                case "huge": scale = 1.2f; break;
                case "large": scale = 1.1f; break;
                case "small": scale = 0.9f; break;
                case "tiny": scale = 0.8f; break;
                default: scale = 1.0f;
            }
            // Truncated: scale 1.1 gives 11, 0.9 gives 9, 1.2 gives 12. textSize is 18·scale, e.g.
            // 19.8.
            dotRadius = (int) (10*scale);
            textSize = 18.0f * scale;
        }

        public void refreshPaints() {
            handFillPaint.setColor(accentColor);
            ringPaint.setColor(dimColor(primaryColor));
            bitLabelPaint.setColor(dimColor(primaryColor));
            infoTextPaint.setColor(dimColor(primaryColor));
            glowPaint.setColor(primaryColor);
            tickPaint.setColor(dimColor(primaryColor));

            // Rebuilt on each call so a new accent color reaches the ambient hand fill. Burn-in
            // protection uses the stripe tile.
            accentShader = burnInProtection
                    ? createStripeShader(2, lightenAccent(accentColor))
                    : createCheckerShader(1, lightenAccent(accentColor));
            if (ambientMode) { handFillPaint.setShader(accentShader); } else { handFillPaint.setShader(null); }

            // Must come before setTextSize, since it recomputes textSize from the chosen size.
            applyTextSize();
            bitLabelPaint.setTextSize(textSize);
            infoTextPaint.setTextSize(textSize);
            applyMaskFilters();
            applyColorTheme();
            updateDateFormat();
        }

        @Override
        public void onConnected(Bundle connectionHint) {}
        @Override
        public void onConnectionFailed(ConnectionResult result) {}

        @Override
        public void onTimeTick() { super.onTimeTick(); invalidate(); }

        @Override
        public void onPropertiesChanged(Bundle properties) {
            super.onPropertiesChanged(properties);
            lowBitAmbient = properties.getBoolean(PROPERTY_LOW_BIT_AMBIENT, false);
            burnInProtection = properties.getBoolean(PROPERTY_BURN_IN_PROTECTION, false);
            ambientShader = burnInProtection ? createWhiteStripeShader(2) : createWhiteCheckerShader(1);
            accentShader = burnInProtection
                    ? createStripeShader(2, lightenAccent(accentColor))
                    : createCheckerShader(1, lightenAccent(accentColor));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                for (int complicationId : getComplicationIds()) {
                    ComplicationDrawable complicationDrawable = complicationDrawables.get(complicationId);
                    complicationDrawable.setLowBitAmbient(lowBitAmbient);
                    complicationDrawable.setBurnInProtection(burnInProtection);
                }
            }
        }

        @Override
        public void onApplyWindowInsets(WindowInsets insets) {
            super.onApplyWindowInsets(insets);
            isRound = insets.isRound();
            bottomInset = insets.getSystemWindowInsetBottom();
            // This model is forced to a 30 px inset, the threshold drawTick uses for its flattened
            // bottom ticks.
            if (Build.MODEL.equals("Moto 360")) {
                bottomInset = 30;
            }
            // Digits take 0.707 of the height above the inset. 320 − 30 = 290 gives 205.
            timePaint.setTextSize((screenHeight-bottomInset)*0.707f);
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientmode) {
            super.onAmbientModeChanged(inAmbientmode);
            // Set before refreshPaints below, which reads ambientMode to choose the hand shader.
            ambientMode = inAmbientmode;
            // Anti-aliasing is off in ambient and on when interactive.
            boolean antiAlias = !inAmbientmode;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                for (int complicationId : getComplicationIds()) {
                    ComplicationDrawable complicationDrawable = complicationDrawables.get(complicationId);
                    complicationDrawable.setInAmbientMode(ambientMode);
                }
            }

            handFillPaint.setAntiAlias(antiAlias);
            ringPaint.setAntiAlias(antiAlias);
            timePaint.setAntiAlias(antiAlias);
            infoTextPaint.setAntiAlias(antiAlias);
            bitLabelPaint.setAntiAlias(antiAlias);

            if (inAmbientmode) applyThemePaints();
            else {
                // Undoes the ambient shaders, stroke and typeface that applyThemePaints set,
                // before refreshPaints recolors everything.
                handFillPaint.setShader(null);
                ringPaint.setStrokeWidth(3f);
                timePaint.setShader(null);
                infoTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
                refreshPaints();
            }

            invalidate();
            // Stops the per-second chain in ambient and restarts it when interactive.
            restartTicking();
        }

        @Override
        public void onComplicationDataUpdate(int complicationId, ComplicationData complicationData) {
            Log.d("WatchFaceService", "onComplicationDataUpdate() id: " + complicationId);

            this.complicationData.put(complicationId, complicationData);

            // The rows stay lifted while any slot still shows data.
            boolean anyShown = false;
            for (int i = 0; i < this.complicationData.size(); i++) {
                int type = this.complicationData.valueAt(i).getType();
                anyShown |= type != ComplicationData.TYPE_EMPTY && type != ComplicationData.TYPE_NOT_CONFIGURED;
            }
            if (!anyShown) {
                complicationOffset = 0;
            } else {
                int complicationSpacingUnits = (secondsVisible ? 12 : 9);
                // Rows lift by screenWidth/9, or /12 with seconds. Width 320 gives 35 or 26. Once
                // every slot is empty or unconfigured, the lift resets to 0.
                complicationOffset = screenWidth / complicationSpacingUnits;
            }

            ComplicationDrawable complicationDrawable =
                    complicationDrawables.get(complicationId);
            complicationDrawable.setComplicationData(complicationData);

            invalidate();
        }

        @Override
        public void onDraw(Canvas canvas, Rect bounds) {
            calendar.setTimeInMillis(System.currentTimeMillis());
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int min = calendar.get(Calendar.MINUTE);
            int sec = calendar.get(Calendar.SECOND);

            // Up to Lollipop the canvas height excludes the bottom inset, so it is added back.
            // Later versions use the canvas height as is.
            int h = canvas.getHeight() + bottomInset;
            int w = canvas.getWidth();
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) h = canvas.getHeight();

            // settingsDirty is static and consumed on the next frame. Ambient paints are reapplied
            // because refreshPaints sets interactive colors. Relayout follows because
            // secondsVisible moves the complications.
            if (WatchFaceService.settingsDirty) {
                refreshPaints();
                WatchFaceService.settingsDirty = false;
                if (ambientMode) { applyThemePaints(); }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) { layoutComplications(w, h); }
            }

            canvas.drawRect(0, 0, bounds.width(), bounds.height(), backgroundPaint);

            String hourStr;
            int bitsCount = 0;
            if (use24Hour) {
                hourStr = String.valueOf(hour);
                bitsCount = 5;
            } else {
                hourStr = String.valueOf(toTwelveHour(hour));
                bitsCount = 4;
            }


            if (! showDecimals) {
                // Fades step by 12 per frame, and postInvalidate keeps frames coming until done.
                // 255 to 0 takes 22 frames. Ambient jumps straight to the end value.
                if (!ambientMode && digitsAlpha > 0) { timePaint.setAlpha(digitsAlpha); digitsAlpha -= 12; postInvalidate(); }
                else { digitsAlpha = 0; }
            } else {
                if (ambientMode) { digitsAlpha = WatchFaceService.numbersInAmbient ? 255 : 0; }
                else if (digitsAlpha < 255) { timePaint.setAlpha(digitsAlpha); digitsAlpha += 12; postInvalidate(); }
                else { digitsAlpha = 255; }
            }


            if (showBits) {
                if (!ambientMode && bitsAlpha < 255) { bitLabelPaint.setAlpha(bitsAlpha); bitsAlpha += 12; postInvalidate(); }
                else { bitsAlpha = 255; }
            } else {
                if (!ambientMode && bitsAlpha > 0) { bitLabelPaint.setAlpha(bitsAlpha); bitsAlpha -= 12; postInvalidate(); }
                else { bitsAlpha = 0; }
            }

            if (digitsAlpha != 0) {
                // The hour's baseline sits halfway up the area above the inset, and the minutes'
                // baseline sits at its bottom.
                canvas.drawText(hourStr, w / 2, (h - bottomInset) / 2, timePaint);
                canvas.drawText(formatTwoDigits(min), w / 2, h - bottomInset, timePaint);
            }

            if(secondsVisible) {
                // Rows are placed around mid-height in dotRadius units and lifted by
                // complicationOffset when a complication is shown.
                drawBinaryRow(Integer.parseInt(hourStr), bitsCount, 160, (h / 2) - (5 * dotRadius) - complicationOffset, canvas, RowPlacement.ABOVE);
                drawBinaryRow(min, 6, 160, (h / 2) - dotRadius - complicationOffset, canvas, RowPlacement.NONE);
                // Ambient redraws happen once a minute via onTimeTick, so the seconds row shows 0
                // instead of a stale value.
                drawBinaryRow(ambientMode ? 0 : sec, 6, 160, (h / 2) + (3 * dotRadius) - complicationOffset, canvas, RowPlacement.BELOW);
            } else {
                drawBinaryRow(Integer.parseInt(hourStr), bitsCount, 160, (h / 2) - (2 * dotRadius) - complicationOffset, canvas, RowPlacement.ABOVE);
                drawBinaryRow(min, 6, 160, (h / 2) + (2 * dotRadius) - complicationOffset, canvas, RowPlacement.BELOW);
            }

            if (!ambientMode || WatchFaceService.dateInAmbient) {
                int batteryValue = (int) getBatteryPercent();
                // Info text sits h/heightModifier from the top and the bottom. h 320 with modifier
                // 5 gives y 64 and 256. A scale above 1 makes it 7, giving 45 and 275.
                int heightModifier = secondsVisible ? 6 : 5;
                if (scale > 1.0f) heightModifier += 2;

                String batteryVisual = String.valueOf(batteryValue) + "%";
                // 73 shows as "73%", "0b1001001" or "0x49". An unknown format keeps the decimal
                // form.
                switch(WatchFaceService.batteryFormat) {
                    case "dec": break;
                    case "bin": batteryVisual = "0b" + Integer.toBinaryString(batteryValue); break;
                    case "hex": batteryVisual = "0x" + Integer.toHexString(batteryValue); break;
                    case "none": batteryVisual = null; break;
                }

                if (datePattern != null) {
                    String datePrint;
                    if (Objects.equals(datePattern, "ts")) {
                        datePrint = Long.valueOf(System.currentTimeMillis() / 1000L).toString();
                    } else {
                        dateFormatter.applyPattern(datePattern);
                        datePrint = dateFormatter.format(calendar.getTime());
                    }

                    if (dateUppercase) datePrint = datePrint.toUpperCase();
                    drawInfoText(datePrint, w / 2, h / heightModifier, canvas);
                }
                if (batteryVisual != null) drawInfoText(batteryVisual, w / 2, h - (h / heightModifier), canvas);
            }

            if (!ambientMode) {
                switch(secondHandStyle) {
                    case "all":     drawTicks(canvas, sec);           break;
                    case "single":  drawGlowTicks(canvas, sec);       break;
                    case "wave":    drawWaveTicks(canvas, sec);       break;
                    case "boost":   drawBoostTicks(canvas, sec);      break;
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) drawComplications(canvas, System.currentTimeMillis());

            if (tapFeedback) {
                // Alpha falls 128, 104, … 8 while the radius grows from 74 to 194 in 24 px steps.
                // The frame after that clears tapFeedback.
                if (rippleAlpha > 0) {
                    ripplePaint.setAlpha(rippleAlpha);
                    rippleAlpha = rippleAlpha - 24;
                    rippleRadius = rippleRadius + 24;
                    postInvalidate();
                } else {
                    rippleAlpha = 0;
                    tapFeedback = false;
                }
                canvas.drawCircle(tapPoint.x, tapPoint.y, rippleRadius, ripplePaint);
            }

            // peekCardTop 0 means no peek card. Otherwise the card area is blanked and its top edge
            // is drawn dashed.
            if (ambientMode && peekCardTop > 0) {
                canvas.drawRect(peekCardBounds, backgroundPaint);
                int prevColor = ringPaint.getColor();
                if (useCustomColors) { ringPaint.setColor(dimColor(Color.WHITE)); }
                ringPaint.setPathEffect(dashEffect);
                canvas.drawLine(0, peekCardTop, screenWidth, peekCardTop, ringPaint);
                // ringPaint also draws the bit rings, so its color and path effect are restored
                // right away.
                ringPaint.setColor(prevColor);
                ringPaint.setPathEffect(null);
            }
        }

        @Override
        public void onPeekCardPositionUpdate(Rect insets) {
            // An empty card rect gives peekCardTop 0, which turns off the card overlay in onDraw.
            super.onPeekCardPositionUpdate(insets);
            peekCardBounds.set(insets);
            peekCardTop = peekCardBounds.top;
        }

        @Override
        @SuppressLint("SimpleDateFormat")
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);

            WatchFaceStyle.Builder builder =
                    new WatchFaceStyle.Builder(WatchFaceService.this);
            builder.a(true);
            builder.b(1);
            builder.c(1);
            builder.d(3);
            builder.a(0);
            builder.b(false);
            setWatchFaceStyle(builder.build());

            calendar = Calendar.getInstance();
            dateFormatter = new SimpleDateFormat();
            dateFormatter.setCalendar(calendar);
            // Loads the static settings before any paint reads primaryColor, accentColor or
            // zoomFactor.
            WearSettingsSync.loadSettings(PreferenceManager.getDefaultSharedPreferences(WatchFaceService.this.getApplicationContext()));
            registerPrefsListener();
            // Sets scale, dotRadius and textSize, which the stroke widths and text sizes below
            // depend on.
            applyTextSize();

            backgroundPaint = new Paint();
            timePaint = new Paint();
            timePaint.setARGB(255, 55, 55, 55);
            timePaint.setAntiAlias(true);
            timePaint.setTextAlign(Paint.Align.CENTER);
            timePaint.setTextSize(205);
            timePaint.setTypeface(Typeface.DEFAULT_BOLD);
            handFillPaint = new Paint();
            handFillPaint.setAntiAlias(true);
            handFillPaint.setColor(WatchFaceService.accentColor);
            handFillPaint.setStyle(Paint.Style.FILL);
            ringPaint = new Paint();
            ringPaint.setAntiAlias(true);
            ringPaint.setColor(dimColor(WatchFaceService.primaryColor));
            ringPaint.setStyle(Paint.Style.STROKE);
            ringPaint.setStrokeWidth(2.5f * scale);
            glowPaint = new Paint();
            glowPaint.setAntiAlias(true);
            glowPaint.setColor(WatchFaceService.primaryColor);
            glowPaint.setStyle(Paint.Style.STROKE);
            glowPaint.setStrokeWidth(5);
            glowPaint.setStrokeCap(Paint.Cap.ROUND);
            tickPaint = new Paint();
            tickPaint.setAntiAlias(true);
            tickPaint.setColor(dimColor(WatchFaceService.primaryColor));
            tickPaint.setStyle(Paint.Style.STROKE);
            tickPaint.setStrokeWidth(6);
            tickPaint.setStrokeCap(Paint.Cap.ROUND);
            bitLabelPaint = new Paint();
            bitLabelPaint.setAntiAlias(true);
            bitLabelPaint.setColor(dimColor(WatchFaceService.primaryColor));
            bitLabelPaint.setTextSize(textSize);
            bitLabelPaint.setTextAlign(Paint.Align.CENTER);
            bitLabelPaint.setTypeface(Typeface.DEFAULT);
            infoTextPaint = new Paint();
            infoTextPaint.setAntiAlias(true);
            infoTextPaint.setColor(dimColor(WatchFaceService.primaryColor));
            infoTextPaint.setTextSize(textSize);
            infoTextPaint.setTextAlign(Paint.Align.CENTER);
            infoTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
            ripplePaint = new Paint();
            ripplePaint.setAntiAlias(true);
            ripplePaint.setColor(Color.WHITE);
            ripplePaint.setAlpha(rippleAlpha);
            ripplePaint.setStyle(Paint.Style.FILL);

            gridShader = createGrayShader(1);
            ambientShader = createWhiteCheckerShader(2);
            accentShader = createCheckerShader(2, blendWithWhite(WatchFaceService.primaryColor, 0.2f));

            peekCardBounds = new Rect();
            dashEffect = new DashPathEffect(new float[]{2,2}, 0);

            ambientMode = isInAmbientMode();
            applyMaskFilters();
            updateDateFormat();

            // Must run before applyColorTheme, which sets colors on these drawables.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) { initComplications(); }
            applyColorTheme();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            unregisterPrefsListener();
            unregisterTimeZoneReceiver();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            screenWidth = width;
            screenHeight = height;
            centerX = width / 2;
            centerY = height / 2;
            // The complication layout depends on the surface size, so it is redone on every size
            // change.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) { layoutComplications(width, height); }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (visible) {
                // The client is built in the constructor but only connected while visible.
                apiClient.connect();
                registerTimeZoneReceiver();
                // Zone changes while hidden are missed by the unregistered receiver, so the zone
                // is refreshed here.
                calendar.setTimeZone(TimeZone.getDefault());
            } else {
                if (apiClient != null && apiClient.isConnected()) {
                    apiClient.disconnect();
                }
                unregisterTimeZoneReceiver();
            }
            restartTicking();
        }
    }

    @Override
    public WatchFaceEngine onCreateEngine() { return new WatchFaceEngine(); }

    private enum RowPlacement { ABOVE, BELOW, NONE }
}
