/*
 * Adapts the users content provider to the generic Accessor interface. read queries the users
 * content URI, and turning cursor rows into User objects is left to UserDbHelper. getUserUri finds
 * a user's row URI directly from a nonzero row id, or otherwise by looking up the user_id column.
 */
package com.ralvenex.unite.um.contentprovider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

import com.ralvenex.unite.library.accessor.Accessor;
import com.ralvenex.unite.library.accessor.AccessorException;
import com.ralvenex.unite.library.accessor.Query;

public class UserAccessor implements Accessor<User> {

    private ContentResolver mResolver;

    /**
     * Rejecting a null resolver here means mResolver is non-null in every constructed instance.
     */
    public UserAccessor(ContentResolver resolver) throws AccessorException {
        if (resolver == null) {
            throw new AccessorException("ContentResolver required for the Accessor");
        }

        mResolver = resolver;
    }

    @Override
    public Cursor read(Query<? super User> query) {
        // A null query gives a null cursor rather than an exception; the caller must close any
        // cursor returned.
        if (query == null) {
            return null;
        }

        String[] projection = query.getProjection();
        Cursor cursor = mResolver.query(
                UserContract.Users.CONTENT_URI,
                projection,
                query.getSelection(),
                query.getSelectionArgs(),
                query.getSortOrder()
        );

        return cursor;
    }

    @Override
    public User createFromCursor(Cursor cursor) throws AccessorException {
        return UserDbHelper.createUserFromCursor(cursor);
    }

    @Override
    public void updateFromCursor(User destination, Cursor cursor) throws AccessorException {
        if (destination == null) {
            throw new AccessorException("Destination user required.");
        }

        UserDbHelper.loadUserFromCursor(destination, cursor);
    }

    @Override
    public Uri getUri(User user) {
        return getUserUri(user, mResolver);
    }

    /**
     * Returns null when the resolver or user is null, or when no row matches. Example: a user with
     * row id 0 and user id 42 causes a query for user_id = 42; if the first row's _id is 7, the
     * result is the users URI with /7 appended.
     */
    static Uri getUserUri(User user, ContentResolver resolver) {
        Uri uri = null;

        if (resolver != null && user != null) {
            if (user.hasUniqueId()) {
                uri = ContentUris.withAppendedId(UserContract.Users.CONTENT_URI, user.getUniqueId());
            } else {
                String[] projection = {
                        UserContract.Users._ID
                };

                final String where = UserContract.Users.USER_ID + " = ?";
                String userId = Long.toString(user.getUserId());
                String[] whereArgs = {
                        userId
                };

                Cursor cursor = resolver.query(
                        UserContract.Users.CONTENT_URI,
                        projection,
                        where,
                        whereArgs,
                        null
                );

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int uniqueIdColumnIndex = cursor.getColumnIndex(UserContract.Users._ID);

                        // Only the first matching row is used; a missing _id column or a null _id
                        // leaves the URI null.
                        if (uniqueIdColumnIndex >= 0 && !cursor.isNull(uniqueIdColumnIndex)) {
                            uri = ContentUris.withAppendedId(UserContract.Users.CONTENT_URI, cursor.getLong(uniqueIdColumnIndex));
                        }
                    }

                    // The cursor is closed here because it never leaves this method.
                    cursor.close();
                }
            }
        }

        return uri;
    }

}
