/*
 * Plain data holder that Gson fills from JSON and writes back to JSON. Each capitalised key, such
 * as "Data" or "Priority", maps to a private field, with one getter and setter pair per field and
 * no logic or checks between them.
 */
package com.ralvenex.unite.am.models.unite;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AxessUsdHeader {
    /**
     * SerializedName binds this field to the key "Data" rather than to the field name. Expose
     * keeps it in both reading and writing when Gson is set to honour only exposed fields.
     */
    @SerializedName("Data")
    @Expose
    private String mData;
    /**
     * Boxed Integer, so a payload without "Priority" leaves null instead of 0 and callers can tell
     * a missing value from zero.
     */
    @SerializedName("Priority")
    @Expose
    private Integer mPriority;
    /**
     * Each request flag from here down is a boxed Boolean with three states: true, false, or null
     * when its key is absent from the JSON.
     */
    @SerializedName("AcceptanceRequest")
    @Expose
    private Boolean mAcceptanceRequest;
    @SerializedName("AvailabilityRequest")
    @Expose
    private Boolean mAvailabilityRequest;
    @SerializedName("CompletionRequest")
    @Expose
    private Boolean mCompletionRequest;
    @SerializedName("DeliveryReceiptRequest")
    @Expose
    private Boolean mDeliveryReceiptRequest;
    @SerializedName("NotToAbsentRequest")
    @Expose
    private Boolean mNotToAbsentRequest;
    @SerializedName("RedirectionRequest")
    @Expose
    private Boolean mRedirectionRequest;
    @SerializedName("TryingRequest")
    @Expose
    private Boolean mTryingRequest;

    /**
     * @return The Data
     */
    public String getData() {
        return mData;
    }

    /**
     * @param mData The Data
     */
    public void setData(String mData) {
        this.mData = mData;
    }

    /**
     * @return The Priority
     */
    public Integer getPriority() {
        // Returns null when no priority was set or parsed, and unboxing that null into an int
        // throws NullPointerException.
        return mPriority;
    }

    /**
     * @param mPriority The Priority
     */
    public void setPriority(Integer mPriority) {
        this.mPriority = mPriority;
    }

    /**
     * @return The AcceptanceRequest
     */
    public Boolean getAcceptanceRequest() {
        // May return null, so Boolean.TRUE.equals(getAcceptanceRequest()) treats an absent flag as
        // false without an unboxing NullPointerException.
        return mAcceptanceRequest;
    }

    /**
     * @param mAcceptanceRequest The AcceptanceRequest
     */
    public void setAcceptanceRequest(Boolean mAcceptanceRequest) {
        this.mAcceptanceRequest = mAcceptanceRequest;
    }

    /**
     * @return The AvailabilityRequest
     */
    public Boolean getAvailabilityRequest() {
        return mAvailabilityRequest;
    }

    /**
     * @param mAvailabilityRequest The AvailabilityRequest
     */
    public void setAvailabilityRequest(Boolean mAvailabilityRequest) {
        this.mAvailabilityRequest = mAvailabilityRequest;
    }

    /**
     * @return The CompletionRequest
     */
    public Boolean getCompletionRequest() {
        return mCompletionRequest;
    }

    /**
     * @param mCompletionRequest The CompletionRequest
     */
    public void setCompletionRequest(Boolean mCompletionRequest) {
        this.mCompletionRequest = mCompletionRequest;
    }

    /**
     * @return The DeliveryReceiptRequest
     */
    public Boolean getDeliveryReceiptRequest() {
        return mDeliveryReceiptRequest;
    }

    /**
     * @param mDeliveryReceiptRequest The DeliveryReceiptRequest
     */
    public void setDeliveryReceiptRequest(Boolean mDeliveryReceiptRequest) {
        this.mDeliveryReceiptRequest = mDeliveryReceiptRequest;
    }

    /**
     * @return The NotToAbsentRequest
     */
    public Boolean getNotToAbsentRequest() {
        return mNotToAbsentRequest;
    }

    /**
     * @param mNotToAbsentRequest The NotToAbsentRequest
     */
    public void setNotToAbsentRequest(Boolean mNotToAbsentRequest) {
        this.mNotToAbsentRequest = mNotToAbsentRequest;
    }

    /**
     * @return The RedirectionRequest
     */
    public Boolean getRedirectionRequest() {
        return mRedirectionRequest;
    }

    /**
     * @param mRedirectionRequest The RedirectionRequest
     */
    public void setRedirectionRequest(Boolean mRedirectionRequest) {
        this.mRedirectionRequest = mRedirectionRequest;
    }

    /**
     * @return The TryingRequest
     */
    public Boolean getTryingRequest() {
        return mTryingRequest;
    }

    /**
     * @param mTryingRequest The TryingRequest
     */
    public void setTryingRequest(Boolean mTryingRequest) {
        // Setters store the reference as given, so passing null returns a flag to the absent
        // state. Gson's default settings then leave that key out when serializing.
        this.mTryingRequest = mTryingRequest;
    }
}
