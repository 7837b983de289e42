/*
 * Holds the title, text, icon bitmap and idle flag of a notification for subclasses to extend;
 * each setter returns this so values can be chained, and GenericNotificationData copies these four
 * values out.
 */
package com.ralvenex.notifications.generic;

import android.graphics.Bitmap;

public abstract class GenericNotification {

    private String  mTitle;
    private String  mText;
    private Bitmap  mIcon;
    private boolean mIsIdle;

    public String getTitle() {
        return mTitle;
    }

    public GenericNotification setTitle(String title) {
        mTitle = title;
        return this;
    }

    public String getText() {
        return mText;
    }

    public GenericNotification setText(String text) {
        this.mText = text;
        return this;
    }

    public Bitmap getIcon() {
        return mIcon;
    }

    public GenericNotification setIcon(Bitmap icon) {
        mIcon = icon;
        return this;
    }

    public boolean isIdle() {
        return mIsIdle;
    }

    /**
     * The argument is stored as the idle flag that isIdle returns.
     */
    public GenericNotification setIdle(boolean idleTimeoutEnabled) {
        mIsIdle = idleTimeoutEnabled;
        return this;
    }
}
