/*
 * Batches alert delivery confirmations. Each add call appends an id and LastModified pair, and
 * Gson writes the whole list as the "ReqData" array. Entries keep their call order, duplicates
 * included, and size reports how many are queued.
 */
package com.ralvenex.unite.am.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * <BR/>
 * Models Alert Manager Delivered request.
 */
public class DeliveredRequest {
    /**
     * Created in the constructor and final, so it is never null; clear empties it for reuse.
     */
    @SerializedName("ReqData")
    private final List<DeliveredRequestData> mMessageDeliveredRequestData;

    public DeliveredRequest() {
        mMessageDeliveredRequestData = new ArrayList<DeliveredRequestData>();
    }

    public void add(long id, long lastModified) {
        mMessageDeliveredRequestData.add(new DeliveredRequestData(id, lastModified));
    }

    @SuppressWarnings("unused")
    public void clear() {
        mMessageDeliveredRequestData.clear();
    }

    public int size() {
        return mMessageDeliveredRequestData.size();
    }

    @Override
    public String toString() {
        return "DeliveredRequest [mMessageDeliveredRequestData=" + mMessageDeliveredRequestData
                + "]";
    }
}
