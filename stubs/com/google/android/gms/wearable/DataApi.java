// Stand-in for the Wearable data layer of Google Play services (see README): one process links the watch and phone halves.
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class DataApi {

    public interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    private final Set<DataListener> listeners = new CopyOnWriteArraySet<DataListener>();

    public void addListener(GoogleApiClient client, DataListener listener) {
        listeners.add(listener);
    }

    public void removeListener(GoogleApiClient client, DataListener listener) {
        listeners.remove(listener);
    }

    /** Tells every listener, on the caller's thread, of the item as changed; returns once they are told. */
    public PendingResult<Status> putDataItem(GoogleApiClient client, PutDataRequest request) {
        Uri uri = new Uri.Builder().scheme("wear").authority("*").path(request.path).build();
        DataItem item = new DataItem(uri, request.dataMap);
        for (DataListener listener : listeners) {
            listener.onDataChanged(new DataEventBuffer(Collections.singletonList(new DataEvent(item))));
        }
        return new PendingResult<Status>(new Status(true));
    }
}
