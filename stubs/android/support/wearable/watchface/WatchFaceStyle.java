// Stand-in for the Wear OS watch face style (com.google.android.support:wearable is not served).
// It keeps the builder calls WatchFaceService makes, under the names it makes them; the system UI
// they would configure is the host's, which is not here.
package android.support.wearable.watchface;

import android.app.Service;

public class WatchFaceStyle {

    public static class Builder {
        public Builder(Service service) {}

        public Builder a(boolean value) { return this; }
        public Builder b(boolean value) { return this; }
        public Builder a(int value) { return this; }
        public Builder b(int value) { return this; }
        public Builder c(int value) { return this; }
        public Builder d(int value) { return this; }

        public WatchFaceStyle build() { return new WatchFaceStyle(); }
    }
}
