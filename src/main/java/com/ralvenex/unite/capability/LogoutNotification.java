/*
 * Logout notification giving why the session ended as an Event code; the constructor renders the
 * event's index into a one-key JSON message.
 */
package com.ralvenex.unite.capability;

import android.util.Log;

import java.util.Locale;

public class LogoutNotification extends Notification
{
    public static final String KEY_EVENT = "E";
    private static final String TO_JSON = "{\"%s\":\"%s\"}";

    private static final String LOG_TAG = LogoutNotification.class.getSimpleName();

    private Event mEvent;

    public LogoutNotification(Event aEvent, String aOrigin)
    {
        mEvent = aEvent;
        setType(Type.LOGOUT);
        setMessage(toJson());
        setOrigin(aOrigin);
    }

    public Event getEvent()
    {
        return mEvent;
    }

    private String toJson()
    {
        // The int index is written inside quotes, so SESSION_EXPIRED gives {"E":"2"}; mEvent must
        // not be null since getIndex is called on it.
        return String.format(Locale.US, TO_JSON, KEY_EVENT, mEvent.getIndex());
    }

    public enum Event
    {
        NONE_SPECIFIED(0), LOGIN_OTHER_DEVICE(1), SESSION_EXPIRED(2), PLANNED_SHUTDOWN(3);

        private final int mIndex;

        Event(int aIndex)
        {
            mIndex = aIndex;
        }

        public int getIndex()
        {
            return mIndex;
        }

        public static Event fromValue(int aValue)
        {
            // Out-of-range codes such as -1 or 4 fall back to NONE_SPECIFIED instead of throwing.
            if (aValue >= Event.values().length || aValue < 0)
            {
                Log.e(LOG_TAG, "Invalid Event enum value passed: " + aValue);
                return NONE_SPECIFIED;
            }

            // Indexing values() works because each constant's index equals its declaration
            // position, 0 through 3.
            return Event.values()[aValue];
        }
    }
}
