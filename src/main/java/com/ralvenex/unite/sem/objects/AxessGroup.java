/*
 * Represents a named group of services, with a title, help text, an icon given either as a URI or
 * as an integer resource, and a favorite flag; Gson maps each field to the JSON key in its
 * annotation. The services list is held as given and never created by the class. clearServices and
 * addService therefore need it set first, through setServices or deserialization.
 */
package com.ralvenex.unite.sem.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AxessGroup {
    @Expose
    @SerializedName("Title")
    private String mTitle;
    @Expose
    @SerializedName("HelpText")
    private String mHelpText;
    @Expose
    @SerializedName("IconUri")
    private String mIconUri;
    @Expose
    @SerializedName("IconResource")
    private Integer mIconResource;
    @Expose
    @SerializedName("UniqueName")
    private String mUniqueName;
    /**
     * Starts false, so a group whose JSON lacks "IsFavorite" reads as not favorite when Gson
     * builds it through the implicit no-arg constructor.
     */
    @Expose
    @SerializedName("IsFavorite")
    private Boolean mIsFavorite = false;

    @Expose
    @SerializedName("Services")
    private List<AxessService> mServices;

    /**
     * Both this and addService throw NullPointerException while mServices is still null.
     */
    public void clearServices(){
        mServices.clear();
    }
    public void addService(AxessService newService){
        mServices.add(newService);
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getUniqueName() {
        return mUniqueName;
    }

    public void setUniqueName(String mUniqueName) {
        this.mUniqueName = mUniqueName;
    }

    public String getIconUri() {
        return mIconUri;
    }

    public void setIconUri(String mIconUri) {
        this.mIconUri = mIconUri;
    }

    public Integer getIconResource() {
        return mIconResource;
    }

    /**
     * Takes a primitive int, so this setter cannot reset the boxed field back to null.
     */
    public void setIconResource(int iconResource) {
        this.mIconResource = iconResource;
    }

    public Boolean getIsFavorite() {
        return mIsFavorite;
    }

    public void setIsFavorite(Boolean mIsFavorite) {
        this.mIsFavorite = mIsFavorite;
    }

    public String getHelpText() {
        return mHelpText;
    }

    public void setHelpText(String mHelpText) {
        this.mHelpText = mHelpText;
    }
    public List<AxessService> getServices() {
        return mServices;
    }

    public void setServices(List<AxessService> mServices) {
        this.mServices = mServices;
    }
}
