/*
 * Plain mutable Gson model of three String values under the keys "ReturnUri", "ReturnText" and
 * "UserName". Each is null until set or read from JSON, and the setters overwrite without checks.
 */
package com.ralvenex.unite.am.models.unite;

import com.google.gson.annotations.SerializedName;

public class AirstripObject {

    @SerializedName("ReturnUri")
    private String mReturnUri;

    @SerializedName("ReturnText")
    private String mReturnText;

    @SerializedName("UserName")
    private String mUserName;

    public String getReturnUri() {
        return mReturnUri;
    }

    public void setReturnUri(String returnUri) {
        mReturnUri = returnUri;
    }

    public String getReturnText() {
        return mReturnText;
    }

    public void setReturnText(String returnText) {
        mReturnText = returnText;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }
}
