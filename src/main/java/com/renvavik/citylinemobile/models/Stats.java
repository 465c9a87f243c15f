/*
 * Four counters, errors, warnings, outOfOrder and running, that can be sent through Java
 * serialization and that Gson maps to JSON keys of the same names.
 */
package com.renvavik.citylinemobile.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Stats implements Serializable {
    /**
     * The SerializedName values repeat the field names, so renaming a field keeps the JSON key
     * unchanged.
     */
    @SerializedName("errors")
    private int errors;
    @SerializedName("warnings")
    private int warnings;
    @SerializedName("outOfOrder")
    private int outOfOrder;
    @SerializedName("running")
    private int running;

    /**
     * Stores the counts as given, with no validation, so negative values are kept.
     */
    public Stats(int errors, int warnings, int outOfOrder, int running) {
        this.errors = errors;
        this.warnings = warnings;
        this.outOfOrder = outOfOrder;
        this.running = running;
    }

    public int getErrors() {
        return errors;
    }

    public void setErrors(int errors) {
        this.errors = errors;
    }

    public int getWarnings() {
        return warnings;
    }

    public void setWarnings(int warnings) {
        this.warnings = warnings;
    }

    public int getOutOfOrder() {
        return outOfOrder;
    }

    public void setOutOfOrder(int outOfOrder) {
        this.outOfOrder = outOfOrder;
    }

    public int getRunning() {
        return running;
    }

    public void setRunning(int running) {
        this.running = running;
    }
}
