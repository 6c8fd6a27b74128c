/*
 * Extends the bitmap surface so a frame can be checked both as text and as pixels. Each lockCanvas
 * clears the log and returns a Canvas that records every drawText call, with its baseline y and
 * paint color, before drawing it. textAt and first look entries up by position or by string. lit
 * samples brightness from the bitmap.
 */
package com.cytatra.martin.binarywatchface;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/** The host's 320x320 surface, also recording the text each frame draws. */
class RecordingSurfaceHolder extends BitmapSurfaceHolder {

    static class Text {
        final String text;
        final float y;
        final int color;

        Text(String text, float y, int color) {
            this.text = text;
            this.y = y;
            this.color = color;
        }
    }

    final List<Text> texts = new ArrayList<>();

    RecordingSurfaceHolder() {
        super(320, 320);
    }

    @Override
    public Canvas lockCanvas() {
        // Clearing here keeps only the latest frame's texts, so a lookup never matches an older
        // frame.
        texts.clear();
        return new Canvas(bitmap) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(new Text(text, y, paint.getColor()));
                super.drawText(text, x, y, paint);
            }
        };
    }

    Text textAt(float y) {
        // Matches y exactly as a float and returns the first hit, or null if there is none.
        for (Text t : texts) if (t.y == y) return t;
        return null;
    }

    Text first(String text) {
        for (Text t : texts) if (t.text.equals(text)) return t;
        return null;
    }

    /** True where the 5x5 pixels around (x, y) are bright on average: a filled dot. */
    boolean lit(int x, int y) {
        int sum = 0;
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = -2; dy <= 2; dy++) {
                int c = bitmap.getPixel(x + dx, y + dy);
                sum += (Color.red(c) + Color.green(c) + Color.blue(c)) / 3;
            }
        }
        // Averages 25 per-pixel brightnesses: all white gives 255 and passes, all black gives 0
        // and fails. x and y must be at least 2 pixels inside the bitmap, or getPixel throws.
        return sum / 25 > 80;
    }
}
