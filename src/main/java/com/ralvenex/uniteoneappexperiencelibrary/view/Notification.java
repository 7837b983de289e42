/*
 * Immutable badge text, made through justText or read back from a Parcel; generateEmptyList builds
 * the initial no-badge list for a navigation bar.
 */
package com.ralvenex.uniteoneappexperiencelibrary.view;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Badge text of one bottom navigation item. An empty text shows no badge.
 */
public class Notification implements Parcelable {

    private final String text;

    private Notification(String text) {
        this.text = text;
    }

    private Notification(Parcel in) {
        // Reads the one string writeToParcel writes, so the two must stay in step if a field is
        // added.
        text = in.readString();
    }

    public static final Creator<Notification> CREATOR = new Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel in) {
            return new Notification(in);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };

    /**
     * A modifiable list of size empty notifications, one per item slot.
     */
    public static List<Notification> generateEmptyList(int size) {
        // For example, size 3 gives three entries each with text "", and 0 or a negative size
        // gives an empty list.
        List<Notification> notifications = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            notifications.add(justText(""));
        }
        return notifications;
    }

    public static Notification justText(String text) {
        return new Notification(text);
    }

    public String getText() {
        return text;
    }

    public boolean isEmpty() {
        // True for null as well as "", so a Parcel holding null text also shows no badge.
        return TextUtils.isEmpty(text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
    }
}
