/*
 * Resolves a paging's counterpart string to a display name by looking up the user whose call_id
 * equals it in the user content provider. The UspPaging overload only unwraps the counterpart and
 * delegates; the String overload runs the query, builds the name from first and last name, and
 * pairs it with the platform's localized mobile phone type label. No state is kept, so the
 * Parcelable implementation writes and reads nothing.
 */
package com.ralvenex.unite.axess.activities.helpers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.ralvenex.messagingview.Counterpart;
import com.ralvenex.messagingview.interfaces.IDisplayNameUpdater;
import com.ralvenex.unite.library.accessor.AccessorException;
import com.ralvenex.unite.um.contentprovider.User;
import com.ralvenex.unite.um.contentprovider.UserAccessor;
import com.ralvenex.unite.um.query.QueryOneUser;
import com.ralvenex.unite.utilities.MyLog;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

public class DisplayNameUpdater implements IDisplayNameUpdater {
  private static final String TAG = DisplayNameUpdater.class.getSimpleName();

  //---------------------------------------------------------------------------
  // Parcelable Implementation
  //---------------------------------------------------------------------------

  public static final Parcelable.Creator<DisplayNameUpdater> CREATOR = new Parcelable.Creator<DisplayNameUpdater>() {

    @Override
    public DisplayNameUpdater createFromParcel(final Parcel aIn) {
      return new DisplayNameUpdater(aIn);
    }

    @Override
    public DisplayNameUpdater[] newArray(final int aSize) {
      return new DisplayNameUpdater[aSize];
    }
  };

  protected DisplayNameUpdater(final Parcel aIn) {
    // Currently nothing to load
  }

  public DisplayNameUpdater() {
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(final Parcel aOut, final int aFlags) {
  }

  @Override
  public Counterpart getDisplayedNameForPaging(final Context aAppContext, final UspPaging aPaging) {
    // A null paging returns null before any lookup.
    return aPaging == null ? null : getDisplayedNameForPaging(aAppContext, aPaging.getCounterpart());
  }

  @Override
  public Counterpart getDisplayedNameForPaging(final Context aAppContext, final String aPagingCounterpart) {
    // Declared outside the try so the finally block can close whatever cursor the read returned,
    // on every path.
    Cursor lQueryCursor = null;
    // A missing context or a null or empty counterpart skips the lookup and falls through to the
    // null return.
    if (aAppContext != null && !TextUtils.isEmpty(aPagingCounterpart)) {
      try {
        final ContentResolver lContentResolver = aAppContext.getContentResolver();
        final UserAccessor lUserAccessor = new UserAccessor(lContentResolver);
        final QueryOneUser lUserIdQuery = new QueryOneUser(0L, 0L);
        lUserIdQuery.setCallId(aPagingCounterpart);
        lQueryCursor = lUserAccessor.read(lUserIdQuery);
        // Only an exact single match is accepted; zero matches or several users sharing the
        // call_id both log a warning and return null.
        if (lQueryCursor != null && lQueryCursor.getCount() == 1) {
          // createFromCursor reads the current row, so the cursor must be positioned on it first.
          lQueryCursor.moveToFirst();
          final User lPseudoContact = lUserAccessor.createFromCursor(lQueryCursor);
          // Joins the two names with one space, so first name A and last name B give A B.
          final String lContactName = String.format("%s %s", lPseudoContact.getFirstName(), lPseudoContact.getLastName());
          final String lMobileTypeLabel = getMobileTypeLabel(aAppContext);
          // The call_id comes from the stored user record, not from the input string.
          return new Counterpart(lPseudoContact.getCallId(), lContactName, lMobileTypeLabel, 1);
        } else {
          MyLog.w(TAG, "Cursor is null for " + aPagingCounterpart);
        }
      } catch (final AccessorException aE) {
        // The error is logged, the cursor is still closed by finally, and the method returns null.
        MyLog.e(TAG, "Unable to create user from cursor!", aE);
      } finally {
        if (lQueryCursor != null) {
          lQueryCursor.close();
        }
      }
    }
    return null;
  }

  protected UserAccessor createUserAccessor(final Context aAppContext) throws AccessorException {
    return new UserAccessor(aAppContext.getContentResolver());
  }

  protected String getMobileTypeLabel(final Context aAppContext) {
    // Asks the platform for the TYPE_MOBILE label with no custom label, so the text follows the
    // device's language.
    return (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(aAppContext.getResources(), ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, null);
  }
}
