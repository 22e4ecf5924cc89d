// Stand-in for the Wearable data layer of Google Play services (see README): one process links the watch and phone halves.
package com.google.android.gms.common.api;

/** The call's work is done in one process before this is returned, so the result is at hand. */
public final class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
