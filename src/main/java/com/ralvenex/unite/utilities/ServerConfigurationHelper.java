/*
 * Reads the first line of the bundled asset "server.config" and returns it as the server URL. It
 * returns null when the asset cannot be opened or read.
 */
package com.ralvenex.unite.utilities;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class ServerConfigurationHelper
{
    private static final String CONFIG_FILE_NAME = "server.config";
    private static final String TAG = "ServerConfigurationHelper";

    private ServerConfigurationHelper() {}

    public static String readUrlFromConfig(Context aContext)
    {
        BufferedReader reader= null;
        try
        {
            reader = new BufferedReader(new InputStreamReader(aContext.getAssets().open(CONFIG_FILE_NAME)));
            // Only the first line is used; an empty file gives null, because readLine returns null
            // at end of stream.
            return reader.readLine();
        }
        catch(IOException e)
        {
            // The error is logged and control falls through to the final return null.
            Log.e(TAG, e.getMessage());
        }
        finally
        {
            // The finally block runs even after the return above, so the reader is closed. It
            // stays null when opening the asset failed.
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch(IOException e)
                {
                    Log.e(TAG, e.getMessage());
                }
            }
        }

        return null;
    }


}
