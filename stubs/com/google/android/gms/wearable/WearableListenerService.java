// Stand-in for the Wearable data layer of Google Play services (see README): one process links the watch and phone halves.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** Each service that is created and not yet destroyed is a connected node. */
public abstract class WearableListenerService extends Service {

    static final List<WearableListenerService> CONNECTED = new CopyOnWriteArrayList<WearableListenerService>();
    private static final AtomicInteger NODE_COUNT = new AtomicInteger();

    final Node node = new Node("node-" + NODE_COUNT.incrementAndGet());

    @Override
    public void onCreate() {
        super.onCreate();
        for (WearableListenerService peer : CONNECTED) {
            peer.onPeerConnected(node);
        }
        CONNECTED.add(this);
    }

    @Override
    public void onDestroy() {
        CONNECTED.remove(this);
        for (WearableListenerService peer : CONNECTED) {
            peer.onPeerDisconnected(node);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    public void onPeerConnected(Node peer) {
    }

    public void onPeerDisconnected(Node peer) {
    }
}
