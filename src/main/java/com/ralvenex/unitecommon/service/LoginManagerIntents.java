/*
 * Names the broadcast action and extra that announce a change of UniteLoginState and offers
 * helpers to send and read them. broadcastLoginChanged puts the state into the extra, and
 * getLoginStateFrom reads it back on the receiving side.
 */
package com.ralvenex.unitecommon.service;

import android.content.Context;
import android.content.Intent;

/** <p>Defines actions and extras used by login change intents.</p>
 */
public final class LoginManagerIntents
{
  /** <p>Prevent instantiation.</p>
   */
  private LoginManagerIntents()
  {
  }

  public static final String ACTION_LOGIN_CHANGED = "com.ralvenex.uniteservice.action.LOGIN_CHANGED";

  public static final String EXTRA_LOGIN_STATE = "com.ralvenex.uniteservice.extra.LOGIN_STATE";

  public static UniteLoginState getLoginStateFrom(Intent intent)
  {
    if (null == intent) {
      return null;
    }
    else {
      // Returns null as well when the intent carries no such extra.
      return intent.getParcelableExtra(EXTRA_LOGIN_STATE);
    }
  }

  public static void broadcastLoginChanged(Context context, UniteLoginState loginState)
  {
    final Intent loginChangedIntent = new Intent(ACTION_LOGIN_CHANGED);
    // The state is stored as a Parcelable, so the receiver rebuilds a separate copy through
    // UniteLoginState.CREATOR.
    loginChangedIntent.putExtra(EXTRA_LOGIN_STATE, loginState);
    context.sendBroadcast(loginChangedIntent);
  }
}
