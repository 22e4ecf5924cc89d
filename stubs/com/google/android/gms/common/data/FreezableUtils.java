// Stand-in for the Wearable data layer of Google Play services (see README): one process links the watch and phone halves.
package com.google.android.gms.common.data;

import java.util.ArrayList;

public final class FreezableUtils {
    private FreezableUtils() {
    }

    /** Copies the items out, so they outlive the buffer they came in. */
    public static <E> ArrayList<E> freezeIterable(Iterable<E> iterable) {
        ArrayList<E> frozen = new ArrayList<E>();
        for (E item : iterable) {
            frozen.add(item);
        }
        return frozen;
    }
}
