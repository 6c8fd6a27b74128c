// Stand-in for the Wear OS watch face style (com.google.android.support:wearable is not served).
// It keeps the builder calls WatchFaceService makes, under the names it makes them, and carries
// their values to the host stand-in.
package android.support.wearable.watchface;

import android.app.Service;

public class WatchFaceStyle {
    private final Builder values;

    private WatchFaceStyle(Builder builder) { values = builder; }

    public static class Builder {
        private boolean firstFlag;
        private boolean secondFlag;
        private int firstInt;
        private int secondInt;
        private int thirdInt;
        private int fourthInt;

        public Builder(Service service) {}

        public Builder a(boolean value) { firstFlag = value; return this; }
        public Builder b(boolean value) { secondFlag = value; return this; }
        public Builder a(int value) { firstInt = value; return this; }
        public Builder b(int value) { secondInt = value; return this; }
        public Builder c(int value) { thirdInt = value; return this; }
        public Builder d(int value) { fourthInt = value; return this; }

        public WatchFaceStyle build() { return new WatchFaceStyle(this); }
    }
}
