/*
 * Feeds a user list from a cursor over the user content provider, building each row's User on
 * demand through UserAccessor and showing it in a UsersView. setCursor replaces the cursor, clears
 * the checked users, and scans first names to build alphabetical sections for fast scrolling;
 * getView uses those sections to give the first row of each letter its caption. Check changes
 * reported by the views through onCheckedChange are collected in mCheckedUsers.
 */
package com.ralvenex.unite.axess.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.ralvenex.unite.axess.views.UsersView;
import com.ralvenex.unite.library.accessor.AccessorException;
import com.ralvenex.unite.um.contentprovider.User;
import com.ralvenex.unite.um.contentprovider.UserAccessor;
import com.ralvenex.unite.utilities.MyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class UsersAdapter extends BaseAdapter implements SectionIndexer, UsersView.CheckedListener {
  private static final String TAG = UsersAdapter.class.getSimpleName();

  private Cursor mCursor;

  // map of values in sectionIndexer and their position within the list
  private final HashMap<String, Integer> mAlphaIndexer;
  
  /**
   * Users whose check is on, in the order they were checked; cleared whenever the cursor changes.
   */
  private final List<User> mCheckedUsers;

  private final Context mContext;

  /**
   * Distinct first letters in the order they first appear in the cursor.
   */
  private String[] mSections;

  private UserAccessor mUserAccessor;

  /**
   * Creates the adapter.
   * @param aContext the context
   */
  public UsersAdapter(final Context aContext) {
    mContext = aContext;
    mCheckedUsers = new ArrayList<>();
    mAlphaIndexer = new HashMap<>();

    try {
      // If creation fails the accessor stays null and the failure is only logged.
      mUserAccessor = new UserAccessor(mContext.getContentResolver());
    } catch (final AccessorException aE) {
      MyLog.e(TAG, "Failed to create a UserAccessor", aE);
    }
  }

  @Override
  public int getCount() {
    return mCursor != null ? mCursor.getCount() : 0;
  }

  @Override
  public Object getItem(int position) {
    if (mCursor != null) {
      // Moves the shared cursor, so after this call it sits on the last requested row.
      mCursor.moveToPosition(position);
      try {
        return mUserAccessor.createFromCursor(mCursor);
      } catch (AccessorException e) {
        MyLog.e(TAG, "Failed to get a User", e);
      }
    }

    return null;
  }

  @Override
  public long getItemId(int position) {
    // The id is the position itself, so it does not follow a user across cursor changes.
    return position;
  }

  @Override
  public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
    UsersView lView;

    if (aConvertView == null) {
      lView = new UsersView(mContext);
    } else {
      lView = (UsersView) aConvertView;
    }
    // The caption is the section letter only on the row where that letter starts, and null on
    // every other row.
    lView.setUser((User) getItem(aPosition), extractSectionCaption(aPosition), aPosition);
    return lView;
  }

  @Override
  public int getPositionForSection(int section) {
    // Section indexes past the end fall back to position 0.
    if (mSections != null && section < mSections.length) {
      return mAlphaIndexer.get(mSections[section]);
    }
    return 0;
  }

  @Override
  public int getSectionForPosition(int position) {
    return 0;
  }

  @Override
  public Object[] getSections() {
    return mSections;
  }

  @Override
  public void onCheckedChange(final User aUser, final boolean aIsChecked) {
    MyLog.v(TAG, "onCheckedChange UserId: " + aUser.getUserId() + " checked? " + aIsChecked);
    
    if (aIsChecked) {
      mCheckedUsers.add(aUser);
    } else {
      // List.remove finds the entry through User.equals.
      mCheckedUsers.remove(aUser);
    }
  }

  private void updateSections(List<String> aList) {
    mAlphaIndexer.clear();
    List<String> sections = new ArrayList<>();
    String lastAdded = "";
    for (int i = 0; i < aList.size(); i++) {
      String name = aList.get(i);
      // Null or empty names are skipped and start no section.
      if (name == null || name.isEmpty()) {
        continue;
      }
      // Only the first character is taken, upper-cased with the default locale.
      String section = name.substring(0, 1).toUpperCase(Locale.getDefault());
      // A letter opens a section only when it differs from the previous name's, so Anna, Alan,
      // Bert, Carl give A at 0, B at 2 and C at 3; with an unsorted cursor a letter can repeat,
      // and its later position replaces the earlier one in mAlphaIndexer.
      if (!section.equals(lastAdded)) {
        sections.add(section);
        mAlphaIndexer.put(section, i);
      }
      // Updated for every non-empty name, even when no section was added.
      lastAdded = section;
    }
    mSections = new String[sections.size()];
    mSections = sections.toArray(mSections);

  }

  private String extractSectionCaption(int position) {
    // Linear scan over the sections for each row; a match means this position is where that letter
    // starts.
    for (String caption : mSections) {
      if (mAlphaIndexer.get(caption) == position) {
        return caption;
      }
    }
    return null;
  }

  public void setCursor(final Cursor aCursor) {
    MyLog.v(TAG, "setCursor()");

    mCursor = aCursor;
    // Checks never carry over from a previous cursor.
    mCheckedUsers.clear();
    
    if (aCursor != null) {
      List<String> lFirstNameList = new ArrayList<>();
      int lColNameIndex = mCursor.getColumnIndex("first_name");
      // Walks the whole cursor once to collect first names; getItem repositions the cursor later,
      // so where this loop leaves it does not matter.
      mCursor.moveToFirst();
      while (!mCursor.isAfterLast()) {
        lFirstNameList.add(mCursor.getString(lColNameIndex));
        mCursor.moveToNext();
      }

      updateSections(lFirstNameList);
    }
    
    // all visible views will be recreated
    notifyDataSetChanged();
  }
}
