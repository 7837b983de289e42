/*
 * Supplies the pieces an active-contact autocomplete needs: the user columns to show, a filter
 * that queries the user content provider for each typed constraint, and a converter that turns a
 * chosen row into its call_id string. The filter builds a QueryUsersLike from the constraint and
 * reads it through a UserAccessor taken from the host fragment's activity, so it returns rows only
 * while that fragment is attached. The class holds no state, so its Parcelable form writes and
 * reads nothing, and a rebuilt instance behaves like a new one.
 */
package com.ralvenex.unite.axess.activities.helpers;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.FilterQueryProvider;
import android.widget.SimpleCursorAdapter;

import androidx.fragment.app.Fragment;

import com.ralvenex.messagingview.interfaces.IActiveContactSearchInitializer;
import com.ralvenex.unite.library.accessor.AccessorException;
import com.ralvenex.unite.library.accessor.Query;
import com.ralvenex.unite.um.contentprovider.User;
import com.ralvenex.unite.um.contentprovider.UserAccessor;
import com.ralvenex.unite.utilities.MyLog;

public class ActiveContactSearchInitializer implements IActiveContactSearchInitializer {
  private static final String TAG = ActiveContactSearchInitializer.class.getSimpleName();
  private static final int PHONE_CALL_ID = 3;

  @Override
  public String[] getFrom() {
    // Column names in the order the adapter maps them to views; these are also the three columns
    // QueryUsersLike matches against.
    return new String[]{
        "first_name",
        "last_name",
        "call_id"
    };
  }

  @Override
  public int getStringConversionColumn() {
    return PHONE_CALL_ID;
  }

  @Override
  public SimpleCursorAdapter.ViewBinder getViewBinder(final Fragment aHostFragment) {
    // Returning null supplies no custom binder for the host fragment.
    return null;
  }

  @Override
  public FilterQueryProvider getFilterQueryProvider(final Fragment aHostFragment) {
    return new FilterQueryProvider() {

      @Override
      public Cursor runQuery(final CharSequence aConstraint) {
        // A null constraint or a detached fragment yields a null cursor instead of a query; the
        // isAdded check also guards the getActivity call below, which needs an attached fragment
        // to reach a ContentResolver.
        if (aConstraint != null && aHostFragment.isAdded()) {

          try {
            UserAccessor lUserAccessor = new UserAccessor(aHostFragment.getActivity().getContentResolver());
            // The returned cursor is handed to the caller.
            return lUserAccessor.read(new QueryUsersLike(aConstraint));
          } catch (final AccessorException aE) {
            MyLog.e(TAG, "Unable to get access to users database!", aE);
            // Accessor failures are logged and reported as no results, so typing never throws out
            // of the filter.
            return null;
          }
        } else {
          return null;
        }
      }

    };
  }

  @Override
  public SimpleCursorAdapter.CursorToStringConverter getCursorToStringConverter() {
    return new SimpleCursorAdapter.CursorToStringConverter() {

      @Override
      public CharSequence convertToString(final Cursor aCursor) {
        // The column is looked up by name on each call, so the conversion does not depend on the
        // cursor's column order.
        final int lColumnIndex = aCursor.getColumnIndex("call_id");
        return aCursor.getString(lColumnIndex);
      }
    };
  }

  //---------------------------------------------------------------------------
  // Parcelable Implementation
  //---------------------------------------------------------------------------

  public static final Parcelable.Creator<ActiveContactSearchInitializer> CREATOR = new Parcelable.Creator<ActiveContactSearchInitializer>() {

    @Override
    public ActiveContactSearchInitializer createFromParcel(final Parcel aIn) {
      return new ActiveContactSearchInitializer(aIn);
    }

    @Override
    public ActiveContactSearchInitializer[] newArray(final int aSize) {
      return new ActiveContactSearchInitializer[aSize];
    }
  };

  /**
   * The parcel carries nothing, matching writeToParcel, so nothing is read.
   */
  protected ActiveContactSearchInitializer(final Parcel aIn) {
    // Currently nothing to load
  }

  public ActiveContactSearchInitializer() {
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(final Parcel aOut, final int aFlags) {
  }
  
  
  /**
   * Query matching users whose call_id, first name or last name contains the constraint anywhere,
   * sorted by first name.
   */
  private static final class QueryUsersLike implements Query<User> {
    
    private final CharSequence mConstraint;
    
    QueryUsersLike(final CharSequence aConstraint) {
      // runQuery checks for null before building this query; a null that reaches here is only
      // logged.
      if (aConstraint == null) {
        MyLog.e(TAG, "Null Constraint passed!");
      }
      
      mConstraint = aConstraint;
    }

    @Override
    public String getSelection() {
      // Three placeholders, one per column, filled in order by getSelectionArgs.
      return
          "call_id LIKE ? OR "
              + "first_name LIKE ? OR "
              + "last_name LIKE ?";
    }

    @Override
    public String[] getSelectionArgs() {
      // Each argument wraps the constraint in % wildcards, so typing an becomes %an% and matches
      // Anna, Dan, or any call_id containing an.
      return new String[] {
          '%' + mConstraint.toString() + '%',
          '%' + mConstraint.toString() + '%',
          '%' + mConstraint.toString() + '%'
      };
    }

    @Override
    public String[] getProjection() {
      // A null projection asks the provider for all of its columns.
      return null;
    }

    @Override
    public String getSortOrder() {
      return "first_name";
    }
  }

}
