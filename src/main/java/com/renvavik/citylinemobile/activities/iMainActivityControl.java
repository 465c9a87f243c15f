package com.renvavik.citylinemobile.activities;

/**
 * Interface for controlling main activity between various activities/fragments
 */
public interface iMainActivityControl {
    /**
     * BottomMenuFragment casts its host activity to this type to expire the session.
     */
    void processSessionExpired();
    void processLogout();
    void hideSoftKeyboard();
}
