package com.cytatra.martin.binarywatchface;

import android.net.Uri;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemAsset;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/** Play services' part: settings as the watch sends them, handed over as one data event. */
final class Fixtures {

    /** A whole config, every setting away from its default but the three shown-by-default ones. */
    static PutDataMapRequest config(String path) {
        PutDataMapRequest request = PutDataMapRequest.create(path);
        DataMap map = request.getDataMap();
        map.putBoolean("showDecimals", true);
        map.putBoolean("showBits", true);
        map.putBoolean("showSeconds", true);
        map.putBoolean("use24hours", true);
        map.putInt("dotsColor", 0xFFF44336);
        map.putInt("shadeOfGray", 0xFF2196F3);
        map.putString("theme", "light");
        map.putString("batFormat", "bin");
        map.putString("zoomFactor", "large");
        map.putBoolean("dayOfWeek", false);
        map.putBoolean("dateInAmb", true);
        map.putString("fx", "bezel");
        map.putString("ticks", "boost");
        map.putBoolean("touch", true);
        map.putBoolean("numInAmb", false);
        map.putString("dateFormat", "iso");
        map.putBoolean("uppercase", true);
        map.putBoolean("ambientColor", true);
        // Marks the message as coming from the watch; all the other keys are settings.
        map.putBoolean("FROM_WATCH", true);
        return request;
    }

    /**
     * The item and event are anonymous implementations backed by the request. The item's URI and
     * bytes come from asPutDataRequest, it has no assets, and both freeze methods return the same
     * object.
     */
    static DataEventBuffer events(final int type, PutDataMapRequest request) {
        final PutDataRequest data = request.asPutDataRequest();
        final DataItem item = new DataItem() {
            @Override public Uri getUri() { return data.getUri(); }
            @Override public byte[] getData() { return data.getData(); }
            // Writes through to the underlying PutDataRequest, so the item and the request see the
            // same new bytes.
            @Override public DataItem setData(byte[] bytes) { data.setData(bytes); return this; }
            @Override public Map<String, DataItemAsset> getAssets() { return Collections.emptyMap(); }
            @Override public DataItem freeze() { return this; }
            @Override public boolean isDataValid() { return true; }
        };
        final DataEvent event = new DataEvent() {
            @Override public DataItem getDataItem() { return item; }
            @Override public int getType() { return type; }
            @Override public DataEvent freeze() { return this; }
            @Override public boolean isDataValid() { return true; }
        };
        // The buffer sits on an empty DataHolder. Only getCount and iterator are overridden to
        // report the one event, so code that counts the buffer or walks it with a for-each loop
        // sees exactly one element.
        return new DataEventBuffer(DataHolder.empty(0)) {
            @Override public int getCount() { return 1; }
            @Override public Iterator<DataEvent> iterator() {
                return Collections.singletonList(event).iterator();
            }
        };
    }

    private Fixtures() {}
}
