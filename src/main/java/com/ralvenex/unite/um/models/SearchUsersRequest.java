package com.ralvenex.unite.um.models;

import com.google.gson.annotations.SerializedName;

/**
 * Search request body for Gson. BatchCount and Index are Integer, so when left null they are left
 * out of the JSON rather than sent as 0.
 */
public class SearchUsersRequest {
    @SerializedName("Pattern")
	private String mPattern;

    @SerializedName("BatchCount")
    private Integer mBatchCount;

    @SerializedName("Index")
    private Integer mIndex;
    
    public void setPattern(String pattern) {
    	this.mPattern = pattern;
    }

    /**
     * Returns the value given to setPattern.
     */
    public String getUserId() {
        return mPattern;
    }

    /**
     * Gets the batch count.
     *
     * @return the batch count
     */
    public Integer getBatchCount() {
        return mBatchCount;
    }

    /**
     * Sets the batch count.
     *
     * @param batchCount the new batch count
     */
    public void setBatchCount(Integer batchCount) {
        this.mBatchCount = batchCount;
    }

    /**
     * Gets the index.
     *
     * @return the index
     */
    public Integer getIndex() {
        return mIndex;
    }

    /**
     * Sets the index.
     *
     * @param index the new index
     */
    public void setIndex(Integer index) {
        this.mIndex = index;
    }

}
