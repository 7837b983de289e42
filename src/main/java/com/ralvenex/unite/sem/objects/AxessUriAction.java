/*
 * Describes a URI action by the URI string and a content type string, mapped by Gson to "Uri" and
 * "ContentType".
 */
package com.ralvenex.unite.sem.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AxessUriAction {
    @Expose
    @SerializedName("Uri")
    private String mUri;
    @Expose
    @SerializedName("ContentType")
    private String mContentType;

    public String getUri() {
        return mUri;
    }

    public void setUri(String mUri) {
        this.mUri = mUri;
    }

    public String getContentType() {
        return mContentType;
    }

    public void setContentType(String mContentType) {
        this.mContentType = mContentType;
    }

    /**
     * Lists named content type strings. The interface is package-private and its constants are
     * implicitly public static final; mContentType itself is not checked against them.
     */
    interface ContentType{
          String TEXT = "text";
         String CONTENT_APPLICATION = "application";
         String CONTENT_IMAGE = "image";
         String CONTENT_VIDEO = "video";
         String CONTENT_AUDIO = "audio";
         String CONTENT_MEDIA = "media";
         String CONTENT_WEB = "web";
         String CONTENT_MIME = "mime";
    }

}
