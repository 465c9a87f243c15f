package com.renvavik.citylinemobile.activities;

/**
 * Communication between activity fragment with main activity
 */
public interface iCheckSession {
    /**
     * Lets the main activity check that the fragment is still attached before delivering a result.
     */
    boolean isActivityAdded();
    /**
     * Receives the raw session-check response text.
     */
    void processSessionChecked(String response);
}
