/*
 * Keeps a read-only snapshot of a GenericNotification: setFrom copies its title, text, icon and
 * idle flag, the getters read them back, and toString prints only the title and text.
 */
package com.ralvenex.notifications.generic;

import android.graphics.Bitmap;

public class GenericNotificationData {

    private String  mTitle;
    private String  mText;
    private Bitmap  mIcon;
    private boolean mIsIdle;

    @Override
    public String toString() {
        return "Generic notification (title:" + mTitle + " text:" + mText + ")";
    }

    public void setFrom(GenericNotification restNotification) {
        // A null source leaves any earlier snapshot unchanged rather than clearing it.
        if (restNotification == null) {
            return;
        }
        mTitle = restNotification.getTitle();
        mText = restNotification.getText();
        // The bitmap reference is shared with the source, not duplicated.
        mIcon = restNotification.getIcon();
        mIsIdle = restNotification.isIdle();
    }

    public String getTitle() {
        return mTitle;
    }

    public String getText() {
        return mText;
    }

    public Bitmap getIcon() {
        return mIcon;
    }

    public boolean isIdle() {
        return mIsIdle;
    }
}
