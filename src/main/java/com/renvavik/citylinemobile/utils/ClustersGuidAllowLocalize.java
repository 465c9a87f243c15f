/*
 * Holds one process-wide set of cluster GUIDs, filled by JsonParserUtils.parseClustersGuidByRole
 * and queried with containsCluster.
 */
package com.renvavik.citylinemobile.utils;

import java.util.HashSet;
import java.util.Set;

public class ClustersGuidAllowLocalize {

    private static Set<String> guidClusters;

    private static ClustersGuidAllowLocalize ourInstance;

    /**
     * The static set is created only here, so getInstance must run before either method; repeats
     * are ignored and lookups match exact strings.
     */
    private ClustersGuidAllowLocalize() {
        guidClusters = new HashSet<>();
    }

    public static ClustersGuidAllowLocalize getInstance() {
        if (ourInstance == null) {
            ourInstance = new ClustersGuidAllowLocalize();
        }

        return ourInstance;
    }

    public void addGuidCluster(String guid) {
        guidClusters.add(guid);
    }

    public boolean containsCluster(String guid) {
        return guidClusters.contains(guid);
    }
}
