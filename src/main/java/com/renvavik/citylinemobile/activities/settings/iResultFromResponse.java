/*
 * Callbacks a password check reports through: accepted, rejected, or failed request.
 */
package com.renvavik.citylinemobile.activities.settings;

public interface iResultFromResponse
{
    void onSuccessResponseGoodPassword();

    void onSuccessResponseBadPassword();

    void onErrorResponse();
}
