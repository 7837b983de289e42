package com.ralvenex.unite.um.models;

import com.google.gson.annotations.SerializedName;

/**
 * Search reply filled by Gson. Keys missing from the JSON leave fields null.
 */
public class SearchUsersResponse {

    /**
     * TotalCount is kept as the raw string, so callers must parse it and handle null.
     */
    @SerializedName("TotalCount")
	private String mTotalCount;

    /**
     * Integer rather than int, so null means the key was absent, not 0.
     */
    @SerializedName("BatchCount")
    private Integer mBatchCount;

    @SerializedName("Index")
    private Integer mIndex;

    @SerializedName("Users")
    private UserObjectJson[] mUsers;

    /**
     * Instantiates a new SearchUsersResponse object.
     */
    public SearchUsersResponse() {
    }

    /**
     * @return the total count
     */
    public String getTotalCount() {
        return mTotalCount;
    }

    /**
     * Sets the total count.
     *
     * @param totalCount the total count
     */
    public void setTotalCount(String totalCount) {
        this.mTotalCount = totalCount;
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

    /**
     * Returns users
     *
     * @return the users
     */
    public UserObjectJson[] getUsers() {
        // Null when the reply has no Users key. The field's own array is returned.
        return mUsers;
    }

    /**
     * Sets the Users.
     *
     * @param users the list of users objects
     */
    public void setUsers(UserObjectJson[] users) {
        this.mUsers = users;
    }

}
