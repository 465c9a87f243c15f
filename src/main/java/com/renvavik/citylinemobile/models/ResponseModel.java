package com.renvavik.citylinemobile.models;

/**
 * An HTTP status code and the whole body text of a reply from the mobile service.
 */
public class ResponseModel {

    private final int responseStatusCode;
    private final String responseData;

    public ResponseModel(int responseStatusCode, String responseData) {
        this.responseStatusCode = responseStatusCode;
        this.responseData = responseData;
    }

    public int getResponseStatusCode() {
        return responseStatusCode;
    }

    public String getResponseData() {
        return responseData;
    }
}
