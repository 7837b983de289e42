/*
 * Request for an alert image, giving its URL and content type, which Gson writes as "Url" and
 * "ContentType"; the class has no getters.
 */
package com.ralvenex.unite.am.models;

import com.google.gson.annotations.SerializedName;

/**
 * Models Alert image get request.
 */

public class GetAlertImageRequest {
    @SerializedName("Url")
    private String mUrl;
    @SerializedName("ContentType")
    private String mContentType;

    public GetAlertImageRequest(String url, String contentType) {
        mUrl = url;
        mContentType = contentType;
    }
}
