/*
 * Renders the watch face off screen by playing the host. It creates the service and engine, passes
 * a BitmapSurfaceHolder through onCreate and onSurfaceChanged, reports round insets and makes the
 * face visible. It then drains the main looper so the pending draw runs. Both frames land in one
 * bitmap, so the interactive frame has to be saved before ambient mode is switched on.
 */
package com.cytatra.martin.binarywatchface;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.view.WindowInsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Start of the watch face. It does the Wear OS host's part: creates the service and its engine,
 * hands it a 320x320 surface, makes it visible and saves an interactive and an ambient frame.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchFaceStart {

    @Test
    public void start() throws IOException {
        WatchFaceService service = Robolectric.setupService(WatchFaceService.class);
        CanvasWatchFaceService.Engine engine = service.onCreateEngine();
        BitmapSurfaceHolder holder = new BitmapSurfaceHolder(320, 320);

        engine.onCreate(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 320, 320);
        engine.onApplyWindowInsets(new WindowInsets.Builder().setRound(true).build());
        engine.onVisibilityChanged(true);
        // Runs what the callbacks queued on the main looper, including the draw, before the bitmap
        // is saved.
        shadowOf(Looper.getMainLooper()).idle();
        save(holder.bitmap, "target/watch-face.png");

        engine.onAmbientModeChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        save(holder.bitmap, "target/watch-face-ambient.png");
    }

    /**
     * Writes the bitmap as a PNG, which is lossless, so the quality of 100 has no effect.
     */
    private static void save(Bitmap bitmap, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + path);
    }
}
