/*
 * Gson model of a user as the server sends it, nested in LoginResponseObject and
 * SearchUsersResponse. getUserObject converts it into the content-provider User that UserDbHelper
 * stores, copying only the fields that User takes here.
 */
package com.ralvenex.unite.um.models;

import com.ralvenex.unite.um.contentprovider.User;
import com.google.gson.annotations.SerializedName;

public class UserObjectJson {

    /**
     * Primitive, so it reads as 0 when the key is absent; it becomes the User's user_id, not its
     * row id.
     */
    @SerializedName("Id")
    private long mId;

    @SerializedName("FirstName")
	private String mFirstName;

    @SerializedName("LastName")
    private String mLastName;

    @SerializedName("Initials")
    private String mInitials;

    @SerializedName("ProfilePictureUrl")
    private String mProfilePictureUrl;

    @SerializedName("CallId")
    private String mCallId;

    /**
     * Instantiates a new user object.
     */
    public UserObjectJson() {
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        this.mFirstName = firstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastname) {
        this.mLastName = lastname;
    }

    public String getInitials() {
        return mInitials;
    }

    public void setInitials(String initials) {
        this.mInitials = initials;
    }

    public String getProfilePictureUrl() {
        return mProfilePictureUrl;
    }

    public void setProfilePictureUrl(String profilePictureUrl) {
        this.mProfilePictureUrl = profilePictureUrl;
    }

    /**
     * A missing CallId reads as the empty string, never null.
     */
    public String getCallId() {
        return mCallId != null? mCallId : "";
    }

    public void setCallId(String callId) {
        this.mCallId = callId;
    }

    /**
     * Sets no unique id or timestamp, so UserDbHelper.updateUser would match this user by user_id.
     * The profile picture URL is not copied.
     */
    public User getUserObject() {
        User user = new User();
        user.setFirstName(this.getFirstName());
        user.setInitials(this.getInitials());
        user.setLastName(this.getLastName());
        user.setUserId(this.getId());
        // Reads the field directly, so a missing call id stays null here instead of becoming
        // empty.
        user.setCallId(this.mCallId);
        return user;
    }
}
