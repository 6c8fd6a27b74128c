/*
 * Copies configuration from the Wear data layer into the app's default shared preferences. For
 * each changed data item at the path "/CONFIG", it sets the static
 * WatchFaceSettingsActivity.fromWatch from the map's "FROM_WATCH" boolean. It then passes the
 * whole map to WearSettingsSync.storeSettings.
 */
package com.cytatra.martin.binarywatchface;

import android.preference.PreferenceManager;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.Iterator;

// Listens to Android Wear DataEvents (DataItems, DataItemDeletions, ...)
public class CompanionAppListenerService extends WearableListenerService {
    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        super.onDataChanged(dataEvents);
        for (Iterator<DataEvent> iterator = dataEvents.iterator(); iterator.hasNext(); ) {
            DataEvent event = iterator.next();
            // Only changes count, so deletions are ignored.
            if (event.getType() == DataEvent.TYPE_CHANGED) {
                // The path must match exactly; items at any other path are skipped.
                if (event.getDataItem().getUri().getPath().equals("/CONFIG")) {
                    DataMap dataMap = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();
                    // DataMap.getBoolean yields false when the key is absent.
                    WatchFaceSettingsActivity.fromWatch = dataMap.getBoolean("FROM_WATCH");

                    WearSettingsSync.storeSettings(dataMap,
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));
                }
            }
        }
    }
}
