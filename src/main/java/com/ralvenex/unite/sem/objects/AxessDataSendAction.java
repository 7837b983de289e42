/*
 * Describes a data-send action: a list of input fields to collect plus initial data, mapped to
 * "InputFields" and "InitialData". The list starts null until it is set or deserialized.
 * addServiceInputField creates the list on first use, while clearServiceInputFields expects it to
 * exist already.
 */
package com.ralvenex.unite.sem.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AxessDataSendAction {

    @Expose
    @SerializedName("InputFields")
    private List<AxessInputField> mServiceInputFields;
    @Expose
    @SerializedName("InitialData")
    private String mInitialData;

    /**
     * Requires the list to exist, from setServiceInputFields, addServiceInputField or
     * deserialization; on a null list this throws NullPointerException.
     */
    public void clearServiceInputFields(){
        this.mServiceInputFields.clear();
    }

    /**
     * Creates an ArrayList on the first add, so fields can be appended to a freshly constructed
     * action.
     */
    public void addServiceInputField(AxessInputField axessInputField){
        if(this.mServiceInputFields == null){
            this.mServiceInputFields = new ArrayList<AxessInputField>();
        }
        this.mServiceInputFields.add(axessInputField);
    }

    public String getInitialData() {
        return mInitialData;
    }

    public void setInitialData(String datatoSend) {
        this.mInitialData = datatoSend;
    }

    public List<AxessInputField> getServiceInputFields() {
        return mServiceInputFields;
    }

    /**
     * Stores the given list reference itself, so later adds and clears act on the caller's list.
     */
    public void setServiceInputFields(List<AxessInputField> mServiceInputFields) {
        this.mServiceInputFields = mServiceInputFields;
    }

}
