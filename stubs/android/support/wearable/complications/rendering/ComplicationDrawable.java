// Stand-in for the Wear OS complication renderer (com.google.android.support:wearable is not
// served). It draws a plain disc for active data within its bounds, in the colors it is given.
package android.support.wearable.complications.rendering;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.wearable.complications.ComplicationData;

public class ComplicationDrawable extends Drawable {
    private final Paint paint = new Paint();
    private ComplicationData data;
    private int backgroundColor = Color.BLACK;
    private int borderColor = Color.WHITE;
    private int iconColor = Color.WHITE;
    private boolean lowBitAmbient;
    private boolean burnInProtection;
    private boolean inAmbientMode;

    /** Reads no resources, so it keeps no context. */
    public void setContext(Context context) {}
    public void setComplicationData(ComplicationData data) { this.data = data; }
    public void setBackgroundColorActive(int color) { backgroundColor = color; }
    public void setBorderColorActive(int color) { borderColor = color; }
    public void setIconColorActive(int color) { iconColor = color; }
    /** Shows no text, so the text color has nothing to paint. */
    public void setTextColorActive(int color) {}
    /** Shows no ranged value, so its colors have nothing to paint. */
    public void setRangedValuePrimaryColorActive(int color) {}
    public void setRangedValueSecondaryColorActive(int color) {}
    public void setLowBitAmbient(boolean lowBitAmbient) { this.lowBitAmbient = lowBitAmbient; }
    public void setBurnInProtection(boolean burnInProtection) { this.burnInProtection = burnInProtection; }
    public void setInAmbientMode(boolean inAmbientMode) { this.inAmbientMode = inAmbientMode; }

    /** Draws nothing without active, configured data; ambient draws white outlines only. */
    public void draw(Canvas canvas, long currentTimeMillis) {
        if (data == null || !data.isActive(currentTimeMillis)
                || data.getType() == ComplicationData.TYPE_EMPTY
                || data.getType() == ComplicationData.TYPE_NOT_CONFIGURED) return;
        Rect b = getBounds();
        float r = Math.min(b.width(), b.height()) / 2f;
        paint.setAntiAlias(!(inAmbientMode && lowBitAmbient));
        if (!inAmbientMode) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(backgroundColor);
            canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), r, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(inAmbientMode ? Color.WHITE : borderColor);
        paint.setStrokeWidth(2f);
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), r - 1f, paint);
        // Burn-in protection keeps ambient pixels few: the icon is outlined, not filled.
        paint.setStyle(inAmbientMode && burnInProtection ? Paint.Style.STROKE : Paint.Style.FILL);
        paint.setColor(inAmbientMode ? Color.WHITE : iconColor);
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), r / 4f, paint);
    }

    @Override
    public void draw(Canvas canvas) { draw(canvas, System.currentTimeMillis()); }

    @Override
    public void setAlpha(int alpha) { paint.setAlpha(alpha); }

    @Override
    public void setColorFilter(ColorFilter colorFilter) { paint.setColorFilter(colorFilter); }

    @Override
    public int getOpacity() { return PixelFormat.TRANSLUCENT; }
}
