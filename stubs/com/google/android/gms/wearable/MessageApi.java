// Stand-in for the Wearable data layer of Google Play services (see README): one process links the watch and phone halves.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class MessageApi {

    public static final class SendMessageResult {
        private final Status status;

        SendMessageResult(Status status) {
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }
    }

    /** Hands the message to the node's listener service; fails when no such node is connected. */
    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        boolean sent = false;
        for (WearableListenerService service : WearableListenerService.CONNECTED) {
            if (service.node.getId().equals(nodeId)) {
                service.onMessageReceived(new MessageEvent(path, data));
                sent = true;
            }
        }
        return new PendingResult<SendMessageResult>(new SendMessageResult(new Status(sent)));
    }
}
