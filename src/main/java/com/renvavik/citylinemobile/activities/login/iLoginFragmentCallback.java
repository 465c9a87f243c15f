package com.renvavik.citylinemobile.activities.login;

/**
 * Base interface for implemented Login Activities (landscape &amp; portrait)
 */
public interface iLoginFragmentCallback {
    /**
     * method used to handle Fingerprint login
     */
    void handleFingerprintLogin();

    /**
     * @return boolean indicating if given listener is added
     */
    boolean isFragmentAdded();

}
