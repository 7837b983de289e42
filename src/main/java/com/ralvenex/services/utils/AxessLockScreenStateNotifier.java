/*
 * Extends the parent's lock-screen intent handling so that the screen turning on also fires the
 * IS_KEYGUARD_VISIBLE callback.
 */
package com.ralvenex.services.utils;

import android.content.Intent;
import android.content.IntentFilter;

import com.ralvenex.messagingview.utils.LockScreenStateNotifier;

public class AxessLockScreenStateNotifier extends LockScreenStateNotifier
{
    @Override
    protected IntentFilter onCreateIntentFilter()
    {
        IntentFilter intentFilter = super.onCreateIntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        return intentFilter;
    }

    @Override
    protected boolean onProcessIntent(String action, Intent data)
    {
        // The parent handles an action first. Only an action it rejects is tested for
        // ACTION_SCREEN_ON, and false means neither recognised it.
        if (super.onProcessIntent(action, data))
        {
            return true;
        }
        if (Intent.ACTION_SCREEN_ON.equals(action))
        {
            fireCallback(IS_KEYGUARD_VISIBLE);
            return true;
        }
        return false;
    }


}
