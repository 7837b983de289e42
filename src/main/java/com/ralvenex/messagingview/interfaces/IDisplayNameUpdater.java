/*
 * Resolves the Counterpart to display for a paging, given either as a String or as a UspPaging.
 * Being Parcelable, an instance can be passed in a Bundle.
 */
package com.ralvenex.messagingview.interfaces;

import android.content.Context;
import android.os.Parcelable;

import com.ralvenex.messagingview.Counterpart;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

public interface IDisplayNameUpdater extends Parcelable
{
    Counterpart getDisplayedNameForPaging(Context context, String paging);

    Counterpart getDisplayedNameForPaging(Context context, UspPaging paging);
}
