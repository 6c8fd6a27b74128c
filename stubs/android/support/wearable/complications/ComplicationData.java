// Stand-in for Wear OS complication data (com.google.android.support:wearable is not served).
// The host hands it to the engine; it holds a type, the period it is active in and a tap action.
package android.support.wearable.complications;

import android.app.PendingIntent;

public class ComplicationData {
    public static final int TYPE_NOT_CONFIGURED = 1;
    public static final int TYPE_EMPTY = 2;
    public static final int TYPE_NO_PERMISSION = 9;

    private final int type;
    private final long startTime;
    private final long endTime;
    private final PendingIntent tapAction;

    public ComplicationData(int type, long startTime, long endTime, PendingIntent tapAction) {
        this.type = type;
        this.startTime = startTime;
        this.endTime = endTime;
        this.tapAction = tapAction;
    }

    public int getType() { return type; }

    public boolean isActive(long time) { return time >= startTime && time <= endTime; }

    public PendingIntent getTapAction() { return tapAction; }
}
