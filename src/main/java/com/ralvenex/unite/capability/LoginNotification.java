package com.ralvenex.unite.capability;

import java.util.Locale;

public class LoginNotification extends Notification
{
    public static final String KEY_USER = "U";
    public static final String KEY_PASSWORD = "P";
    /**
     * Both values go between quotes exactly as given. For example, user "a" and password "b" give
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
        return String.format(Locale.US, TO_JSON, KEY_USER, mUser, KEY_PASSWORD, mPassword);
    }
}
