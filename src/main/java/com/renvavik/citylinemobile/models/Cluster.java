package com.renvavik.citylinemobile.models;

/**
 * A cluster the user may open, as the login reply lists it under "Clusters". Stored as JSON with
 * Gson, so the fields stay plain.
 */
public class Cluster {

    private String guid;
    private String longName;
    private String shortName;

    public Cluster(String guid, String longName, String shortName) {
        this.guid = guid;
        this.longName = longName;
        this.shortName = shortName;
    }

    public String getGuid() {
        return guid;
    }

    /**
     * The long name, shown as the list entry and as the toolbar title of the opened cluster.
     */
    public String getName() {
        return longName;
    }

    public String getShortName() {
        return shortName;
    }
}
