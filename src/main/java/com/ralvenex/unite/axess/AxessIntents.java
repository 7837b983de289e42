/*
 * Holds the package and action strings, plus helpers that read intent data URIs. The scheme checks
 * pick out services or axess URIs. For an axess URI, the t query parameter marks a new-site
 * request when it equals 1, and d carries the site URL. AddSiteActivity calls isAxessUriScheme,
 * isNewSite and getNewSite in that order.
 */
package com.ralvenex.unite.axess;

import android.net.Uri;

import com.ralvenex.unite.utilities.MyLog;

/**
 * Utility class to publish AXESS specific intents.
 */
public final class AxessIntents
{
    public static final String COMPONENT_PACKAGE = "com.ralvenex.unite.axess";

    public static final String START_APP = "com.ralvenex.unite.axess.show_paging";

    private AxessIntents()
    {
    }

    /**
     * Constants defining general ASCOM USP scheme for Services components.
     */
    public static class SchemeServices
    {
        public static final String URI_SCHEME = "ascom-services";
    }

    public static class SchemeAxess
    {
        public static final String URI_SCHEME = "ascom-axess";

        private static final String KEY_TYPE = "t";
        private static final String KEY_DATA = "d";

        public static class NewSite
        {
            public static final int TYPE = 1;
        }
    }

    public static boolean isServicesUriScheme(Uri aIntentData)
    {
        if (aIntentData == null)
        {
            return false;
        }
        String scheme = aIntentData.getScheme();
        return (SchemeServices.URI_SCHEME.equals(scheme));
    }

    public static boolean isAxessUriScheme(Uri aIntentData)
    {
        if (aIntentData == null)
        {
            return false;
        }
        String scheme = aIntentData.getScheme();
        return (SchemeAxess.URI_SCHEME.equals(scheme));
    }

    /**
     * Example: t=1 returns true, while t=2, t=abc or no t at all return false; the last two first
     * print the stack trace when MyLog is enabled.
     */
    public static boolean isNewSite(Uri aIntentData)
    {
        if (aIntentData == null)
        {
            return false;
        }
        String type = aIntentData.getQueryParameter(SchemeAxess.KEY_TYPE);
        try
        {
            // A missing type makes parseInt throw NumberFormatException, handled below
            if (SchemeAxess.NewSite.TYPE == Integer.parseInt(type))
            {
                return true;
            }
        }
        catch (NumberFormatException e)
        {
            if (MyLog.isEnabled())
            {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns an empty string for a null Uri but null when the URI has no d parameter, so callers
     * must check for null.
     */
    public static String getNewSite(Uri aIntentData)
    {
        if (aIntentData == null)
        {
            return "";
        }
        return aIntentData.getQueryParameter(SchemeAxess.KEY_DATA);
    }
}
