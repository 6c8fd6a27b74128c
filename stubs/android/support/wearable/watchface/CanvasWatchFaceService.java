// Stand-in for the Wear OS watch face host (com.google.android.support:wearable is not served).
// It keeps only what WatchFaceService calls: the engine's callbacks, which the host (or a test
// doing the host's part) calls, the state they report, and frames drawn on the engine's
// SurfaceHolder.
package android.support.wearable.watchface;

import android.app.Service;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.wearable.complications.ComplicationData;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

public abstract class CanvasWatchFaceService extends Service {
    public static final int TAP_TYPE_TOUCH_CANCEL = 1;
    public static final int TAP_TYPE_TAP = 2;
    public static final String PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient";
    public static final String PROPERTY_BURN_IN_PROTECTION = "burn_in_protection";

    public abstract Engine onCreateEngine();

    /** The host binds through its own wallpaper connection, which is not here. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public class Engine {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private SurfaceHolder surfaceHolder;
        private boolean visible;
        private boolean ambient;
        private boolean framePending;

        private final Runnable drawFrame = new Runnable() {
            @Override
            public void run() {
                framePending = false;
                if (surfaceHolder == null) return;
                Canvas canvas = surfaceHolder.lockCanvas();
                if (canvas == null) return;
                try {
                    onDraw(canvas, surfaceHolder.getSurfaceFrame());
                } finally {
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        };

        public void onCreate(SurfaceHolder holder) { surfaceHolder = holder; }
        public void onDestroy() { mainHandler.removeCallbacks(drawFrame); }
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            surfaceHolder = holder;
        }
        public void onVisibilityChanged(boolean visible) { this.visible = visible; }
        public void onApplyWindowInsets(WindowInsets insets) {}
        public void onPropertiesChanged(Bundle properties) {}
        public void onTimeTick() {}
        public void onAmbientModeChanged(boolean inAmbientMode) { ambient = inAmbientMode; }
        public void onTapCommand(int tapType, int x, int y, long eventTime) {}
        public void onPeekCardPositionUpdate(Rect rect) {}
        public void onComplicationDataUpdate(int complicationId, ComplicationData data) {}
        public void onDraw(Canvas canvas, Rect bounds) {}

        public final boolean isVisible() { return visible; }
        public final boolean isInAmbientMode() { return ambient; }

        /** The system UI and complication providers these configure are the host's, not here. */
        public void setWatchFaceStyle(WatchFaceStyle style) {}
        public void setActiveComplications(int... complicationIds) {}

        /** Asks for a frame: it is drawn later on the main looper, once per request burst. */
        public void invalidate() {
            if (framePending) return;
            framePending = true;
            mainHandler.post(drawFrame);
        }

        public void postInvalidate() { invalidate(); }
    }
}
