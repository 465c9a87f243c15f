package com.renvavik.citylinemobile.activities;

/**
 * Start and stop progress animation between various activities/fragments
 */
public interface iLoadingAnimationControl {
    /**
     * BottomMenuFragment casts its host activity to this type, so the host must implement it.
     */
    void startAnim();
    void stopAnim();
}
