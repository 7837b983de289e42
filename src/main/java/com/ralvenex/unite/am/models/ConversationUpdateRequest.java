/*
 * Request body for updating one conversation, identified by its Axess id and LastModified, with a
 * read flag. When the nested JsonSerializer is registered for this type, it drops the "Read" and
 * "Deleted" keys whenever those flags are false, so the request only carries flags that are being
 * set.
 */
package com.ralvenex.unite.am.models;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

/**
 * <BR/>
 * Models request object for Conversation Update service of Alert Manager
 */
public class ConversationUpdateRequest {
    @SerializedName("Id")
    private final long mConversationAxessId;
    @SerializedName("LastModified")
    private final long mLastModified;
    @SerializedName("Read")
    private final boolean mIsRead;
    @SerializedName("Deleted")
    private final boolean mIsDeleted;

    public ConversationUpdateRequest(long conversationId, long lastModified, boolean isRead) {
        super();
        this.mConversationAxessId = conversationId;
        this.mLastModified = lastModified;
        this.mIsRead = isRead;
        // Always false, so the serializer below always removes "Deleted" from the JSON.
        this.mIsDeleted = false;
    }

    public long getConversationAxessId() {
        return mConversationAxessId;
    }

    public boolean isDeleted() {
        return mIsDeleted;
    }

    public boolean isRead() {
        return mIsRead;
    }

    public static class SerializerConversationUpdateRequest implements JsonSerializer<ConversationUpdateRequest> {

        @Override
        public JsonElement serialize(ConversationUpdateRequest src, Type typeOfSrc,
                                     JsonSerializationContext context) {

            // A fresh default Gson builds the tree, so this serializer is not called again on the
            // same object, which would recurse. Example: read=true gives {Id, LastModified,
            // Read:true}, and read=false gives just {Id, LastModified}.
            JsonElement je = new Gson().toJsonTree(src);
            JsonObject jo = (JsonObject) je;
            // flags that are false are left out of the request
            if (src.isDeleted() == false)
                jo.remove("Deleted");
            if (src.isRead() == false)
                jo.remove("Read");
            return jo;
        }
    }
}
