// Stand-in for the Wearable data layer of Google Play services (see README): one process links the watch and phone halves.
package com.google.android.gms.common.api;

public final class Api {
}
