// Stand-in for the Wearable data layer of Google Play services (see README): one process links the watch and phone halves.
package com.google.android.gms.common;

public class ConnectionResult {
    private final boolean success;

    public ConnectionResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
