/*
 * Holds one beacon's UUID, id, time value and special-location flag, with a readable toString.
 */
package com.ralvenex.uniteidentityprovider.models;

public class Beacon {

    private String UUID;
    private String id;
    private int time;
    private boolean isSpecialLocation;

    /**
     * There is no no-argument constructor, so every instance gets all four values here; the
     * location argument sets isSpecialLocation.
     */
    public Beacon(String UUID, String id, int time, boolean location) {
        this.UUID = UUID;
        this.id = id;
        this.time = time;
        this.isSpecialLocation = location;
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public boolean isSpecialLocation() {
        return isSpecialLocation;
    }

    public void setSpecialLocation(boolean specialLocation) {
        isSpecialLocation = specialLocation;
    }

    @Override
    public String toString() {
        // Example: UUID "u1", id "7", time 30 and flag false give Beacon{UUID='u1', id='7',
        // time=30, isSpecialLocation=false}; a null string prints as 'null'.
        return "Beacon{" +
                "UUID='" + UUID + '\'' +
                ", id='" + id + '\'' +
                ", time=" + time +
                ", isSpecialLocation=" + isSpecialLocation +
                '}';
    }
}
