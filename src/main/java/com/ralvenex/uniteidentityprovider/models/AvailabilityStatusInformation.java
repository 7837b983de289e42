/*
 * Holds one user's availability status and chat permissions as a plain value object. The constants
 * give the availability codes 0, 1, 3 and 9, but availability itself is a boxed Integer, so null
 * means no status has been set and any other int is accepted.
 */
package com.ralvenex.uniteidentityprovider.models;

public class AvailabilityStatusInformation {

    public final static int ONLINE = 0;
    public final static int BUSY = 1;
    public final static int DND = 3;
    public final static int OFFLINE = 9;
    private Integer availability;
    private Boolean allowChats;
    private Long availabilityTime;
    /**
     * Kept separately from allowChats; both are boxed and start as null.
     */
    private Integer allowChatEnum;

    public Integer getAvailability() {
        return availability;
    }

    public void setAvailability(Integer availability) {
        this.availability = availability;
    }

    public Boolean getAllowChats() {
        return allowChats;
    }

    public void setAllowChats(Boolean allowChats) {
        this.allowChats = allowChats;
    }

    public Long getAvailabilityTime() {
        return availabilityTime;
    }

    public void setAvailabilityTime(Long availabilityTime) {
        this.availabilityTime = availabilityTime;
    }

    public Integer getAllowChatEnum() {
        return allowChatEnum;
    }

    public void setAllowChatEnum(Integer allowChatEnum) {
        this.allowChatEnum = allowChatEnum;
    }
}
