/*
 * Login notification holding a user name and password, kept as given and also rendered into a JSON
 * message with keys U and P on construction. Each value is escaped before formatting so that
 * quotes, backslashes and control characters stay inside their JSON string.
 */
package com.ralvenex.unite.capability;

import java.util.Locale;

public class LoginNotification extends Notification
{
    public static final String KEY_USER = "U";
    public static final String KEY_PASSWORD = "P";
    /**
     * Both values go between quotes, escaped as JSON strings. For example, user "a" and password "b" give
     * {"U":"a","P":"b"}.
     */
    private static final String TO_JSON = "{\"%s\":\"%s\",\"%s\":\"%s\"}";

    private static final String LOG_TAG = LoginNotification.class.getSimpleName();

    private final String mUser;
    private final String mPassword;

    public LoginNotification(String aUser, String aPassword, String aOrigin)
    {
        mUser = aUser;
        mPassword = aPassword;
        setType(Type.LOGIN);
        setMessage(toJson());
        setOrigin(aOrigin);
    }

    public String getUser()
    {
        return mUser;
    }

    public String getPassword()
    {
        return mPassword;
    }

    private String toJson()
    {
        return String.format(Locale.US, TO_JSON, KEY_USER, escape(mUser), KEY_PASSWORD, escape(mPassword));
    }

    private static String escape(String aValue)
    {
        // A null value stays null, and String.format then writes the four letters null between the
        // quotes.
        if (aValue == null)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder(aValue.length());
        for (int i = 0; i < aValue.length(); i++)
        {
            char c = aValue.charAt(i);
            // Quote and backslash get a leading backslash, so a"b becomes a\"b.
            if (c == '"' || c == '\\')
            {
                sb.append('\\').append(c);
            }
            else if (c < 0x20)
            {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
            else
            {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
