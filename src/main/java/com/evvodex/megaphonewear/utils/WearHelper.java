/*
 * Collects the ids of the nodes connected through the given client, blocking the caller until the
 * list arrives.
 */
package com.evvodex.megaphonewear.utils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public class WearHelper {

    public static Collection<String> getNodes(GoogleApiClient mGoogleApiClient) {
        Collection<String> allCollectedNodes = new HashSet<String>();
        NodeApi.GetConnectedNodesResult result =
                Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();


        // A null list gives an empty result. Otherwise the ids go into a HashSet, so a duplicate
        // appears once and order is not kept.
        if (result.getNodes() == null)
            return new ArrayList<String>();
        else {
            for (Node node : result.getNodes()) {
                allCollectedNodes.add(node.getId());
            }
        }
        return allCollectedNodes;
    }
}
