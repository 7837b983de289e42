package com.ralvenex.unite.um.contentprovider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.ralvenex.unite.library.accessor.Query;

import java.io.IOException;

/**
 * Helper and utility class around the database.
 * 
 */
public class UserDbHelper extends SQLiteOpenHelper
{
    /**
     * Filename of the database.
     */
    private static final String DATABASE_NAME = "users.db";

    /**
     * Version of the database scheme.
     */
    private static final int DATABASE_V1 = 1;

    /**
     * Increment added to the base version of the database scheme.
     */
    private static final int DEVELOPMENT_INCREMENT = 1;

    /**
     * Version of the database scheme.
     */
    private static final int CURRENT_DATABASE_VERSION = DATABASE_V1 + DEVELOPMENT_INCREMENT;

    /**
     * SQL column definitions.
     */
    private static final String[] USERS_COLUMN_DEFINITIONS_V1 = { "_id INTEGER PRIMARY KEY AUTOINCREMENT",
                                                                  "user_id INTEGER",
                                                                  "call_id TEXT",
                                                                  "first_name TEXT",
                                                                  "last_name TEXT",
                                                                  "initials TEXT",
                                                                  "timestamp INTEGER" };

    /**
     * The list of all the names of the user columns.
     */
    private static final String[] USER_COLUMNS = { BaseColumns._ID,
                                                   "user_id",
                                                   "call_id",
                                                   "first_name",
                                                   "last_name",
                                                   "initials",
                                                   "timestamp" };

    /**
     * A flag indicating that a batch update is active.
     */
    private boolean mIsBatchUpdateMode;

    /**
     * Returns the column names of the User columns.
     * 
     * @return the array of the user column names for database queries.
     */
    public static String[] getUserProjection()
    {
        return USER_COLUMNS;
    }

    /**
     * Creates a new database helper.
     * 
     * @param context the context.
     */
    public UserDbHelper( Context context )
    {
        // Version 2 (DATABASE_V1 1 + DEVELOPMENT_INCREMENT 1). Any change to this number makes
        // existing installs run onUpgrade, which empties the users table.
        super( context, DATABASE_NAME, null, CURRENT_DATABASE_VERSION );
    }

    /**
     * Creates the tables in the database.
     * 
     * @param db the database to build.
     */
    @Override
    public void onCreate( SQLiteDatabase db )
    {
        // Joins the column definitions with commas, giving "CREATE TABLE users(_id INTEGER PRIMARY
        // KEY AUTOINCREMENT,user_id INTEGER,...,timestamp INTEGER)". The returned flag is ignored,
        // since StringBuilder.append never throws IOException.
        StringBuilder sb = new StringBuilder();
        sb.append( "CREATE TABLE users(" );
        appendStringsCommaSeparated( sb, USERS_COLUMN_DEFINITIONS_V1 );
        sb.append( ')' );
        db.execSQL( sb.toString() );
    }

    /**
     * Upgrades the tables from the old version. This implementation won't actually upgrade.
     * 
     * @param db the current database.
     * @param oldVersion the existing version.
     * @param newVersion the new version to upgrade to.
     */
    @Override
    public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
    {
        // Every stored row is dropped on a version change, whatever oldVersion and newVersion are.
        // The table is rebuilt empty from the V1 definitions.
        db.execSQL( "DROP TABLE IF EXISTS users" );
        onCreate( db );
    }

    /**
     * Builds a comma separated list in the provided StringBuilder.
     * 
     * @param stringBuilder the builder to add the list to.
     * @param strings the strings to concatenate.
     * @return true if successful, false otherwise.
     */
    private static boolean appendStringsCommaSeparated( Appendable stringBuilder, String[] strings )
    {
        // Appendable.append declares IOException. If it is thrown, the builder may hold a partial
        // list and false is returned. An empty array appends nothing and returns true.
        try
        {
            for ( int i = 0 ; i < strings.length ; i++ )
            {
                // Commas go only between elements, so {"a","b","c"} gives "a,b,c".
                if ( i != 0 )
                {
                    stringBuilder.append( ',' );
                }
                stringBuilder.append( strings[ i ] );
            }
        }
        catch ( IOException ioex )
        {
            return false;
        }

        return true;
    }

    /**
     * Starts a batch of DB access updates. This means that every update is not immediately reflected in the
     * table when a new cursor is opened searching in that table.
     * 
     * <p>
     * A batch update must be ended before another can start.
     * 
     * <p>
     * This method works in conjunction with {@link #endBatchUpdate()} or {@link #cancelBatchUpdate()} to perform
     * multiple DB accesses atomically.
     * 
     * @throws UserDbException if a batch update is already active.
     */
    public void startBatchUpdate() throws UserDbException
    {
        // The flag is checked before the database is touched, so a nested start throws without
        // opening anything.
        if ( mIsBatchUpdateMode )
        {
            throw new UserDbException( "A batch update must be ended before another can be started." );
        }

        SQLiteDatabase db = getWritableDatabase();
        // A transaction is begun only if none is open on this connection.
        // beginTransactionNonExclusive uses IMMEDIATE mode, so other connections can still read.
        if ( !db.inTransaction() )
        {
            db.beginTransactionNonExclusive();
        }
        // The flag is set only after the transaction is in place. If getWritableDatabase throws,
        // no batch is left marked active.
        mIsBatchUpdateMode = true;
    }

    /**
     * Ends a batch operation. The accesses performed starting from the call to {@link #startBatchUpdate()} will be
     * reflected in the table.
     * 
     * <p>
     * Calls to this method will be ignored if there is no active batch update.
     */
    public void endBatchUpdate() throws UserDbException
    {
        if ( !mIsBatchUpdateMode )
        {
            return;
        }

        SQLiteDatabase db = getWritableDatabase();
        // Must come before endTransaction. Without it, endTransaction rolls back instead of
        // committing.
        db.setTransactionSuccessful();
        db.endTransaction();
        mIsBatchUpdateMode = false;
    }

    /**
     * Cancels a batch operation. The accesses performed starting from the call to {@link #startBatchUpdate()} will NOT
     * be reflected in the table.
     * 
     * <p>
     * Calls to this method will be ignored if there is no active batch update.
     */
    public void cancelBatchUpdate()
    {
        if ( !mIsBatchUpdateMode )
        {
            return;
        }

        SQLiteDatabase db = getWritableDatabase();
        // setTransactionSuccessful is not called, so endTransaction rolls back every write made
        // since startBatchUpdate.
        db.endTransaction();
        mIsBatchUpdateMode = false;
    }

    /**
     * Adds a user to the db.
     * 
     * @param user the user object to add to the db.
     * @return the unique id of this new user.
     * @throws UserDbException if there is a db error.
     */
    public long add( User user ) throws UserDbException
    {
        // The timestamp is set before the values are built, so the stored row carries the insert
        // time. The User keeps it even if the insert fails.
        user.setTimeStamp( System.currentTimeMillis() );

        ContentValues userValues = new ContentValues();
        getUserValues( userValues, user );

        SQLiteDatabase db = getWritableDatabase();
        long newUserId = 0;
        try
        {
            // insertOrThrow raises SQLException instead of returning -1, and it is rethrown as
            // UserDbException.
            newUserId = db.insertOrThrow( "users", null, userValues );
        }
        catch ( SQLException e )
        {
            throw new UserDbException( e );
        }

        // The new rowid becomes the unique id, so later update and delete calls target this row by
        // _id.
        user.setUniqueId( newUserId );

        return newUserId;
    }

    /**
     * Deletes a user from the db using his id.
     * 
     * @param user the user object to delete from the db.
     * @return whether the row was deleted or not.
     */
    public boolean delete( User user )
    {
        SQLiteDatabase db = getWritableDatabase();
        String whereClause;
        String whereArgs[];
        // Matches by _id when it is known. Otherwise it matches by user_id, which can hit several
        // rows and delete them all.
        if ( user.hasUniqueId() )
        {
            whereClause = BaseColumns._ID + "=?";
            whereArgs = new String[] { Long.toString( user.getUniqueId() ) };
        }
        else
        {
            whereClause = "user_id=?";
            whereArgs = new String[] { Long.toString( user.getUserId() ) };
        }
        return ( db.delete( "users", whereClause, whereArgs ) >= 1 );
    }

    /**
     * Deletes all the users matching the query from the db.
     * 
     * @param query The query with which to look up the users.
     * @return true if at least one row has been deleted.
     */
    public boolean deleteAll( Query<? extends User> query )
    {
        // A null selection would make SQLiteDatabase.delete remove every row, so it is refused
        // here. clearDb covers that case.
        if ( query.getSelection() == null )
        {
            return false;
        }
        SQLiteDatabase db = getWritableDatabase();
        return ( db.delete( "users", query.getSelection(), query.getSelectionArgs() ) > 0 );
    }

    /**
     * Clears the user table in the database.
     */
    public void clearDb()
    {
        SQLiteDatabase db = getWritableDatabase();
        // A null where clause deletes all rows. The table and its schema remain.
        db.delete( "users", null, null );
    }

    /**
     * Updates a user object.
     * 
     * @param user the user to update.
     * @return true if successful, false otherwise.
     */
    public boolean updateUser( User user )
    {
        // The old timestamp is kept so the object can be restored if no row matches.
        long timeStamp = user.getTimeStamp();

        user.setTimeStamp( System.currentTimeMillis() );

        ContentValues userValues = new ContentValues();
        getUserValues( userValues, user );

        String whereClause;
        String whereArgs[];
        if ( user.hasUniqueId() )
        {
            whereClause = BaseColumns._ID + "=?";
            whereArgs = new String[] { Long.toString( user.getUniqueId() ) };
        }
        else
        {
            whereClause = "user_id=?";
            whereArgs = new String[] { Long.toString( user.getUserId() ) };
        }

        SQLiteDatabase db = getWritableDatabase();
        // update returns the number of rows changed. Zero means no row matched, and the user then
        // gets its previous timestamp back.
        boolean success = db.update( "users", userValues, whereClause, whereArgs ) > 0;

        if ( !success )
        {
            user.setTimeStamp( timeStamp );
        }

        return success;
    }

    /**
     * Obtains all the user values from a user to set in a ContentValues object.
     * 
     * @param userValues the ContentValues to use to hold the values.
     * @param user the user to extract values from.
     */
    private static void getUserValues( ContentValues userValues, User user )
    {
        // Only fields the User reports as set are put. Absent keys are left as they are by update
        // and stored as NULL by insert. _id is never written, so SQLite assigns it.
        userValues.put( "user_id", user.getUserId() );
        if ( user.hasCallId() )
        {
            userValues.put( "call_id", user.getCallId() );
        }
        if ( user.hasFirstName() )
        {
            userValues.put( "first_name", user.getFirstName() );
        }
        if ( user.hasLastName() )
        {
            userValues.put( "last_name", user.getLastName() );
        }
        if ( user.hasInitials() )
        {
            userValues.put( "initials", user.getInitials() );
        }
        if ( user.hasTimeStamp() )
        {
            userValues.put( "timestamp", user.getTimeStamp() );
        }
    }

    /**
     * Loads the data members of a {@link User} instance with the values from a cursor.
     * 
     * @param user the object to load.
     * @param cursor the cursor containing the user data.
     */
    static void loadUserFromCursor( User user, Cursor cursor )
    {
        // A null or closed cursor leaves the user unchanged. The cursor must already sit on a row,
        // because this method does not move it.
        if ( cursor == null || cursor.isClosed() )
        {
            return;
        }

        int index;

        index = cursor.getColumnIndex( BaseColumns._ID );
        // getColumnIndex returns -1 for a column missing from the projection. Such columns, and
        // SQL NULL values, leave the matching field unset.
        if ( index >= 0 && !cursor.isNull( index ) )
        {
            user.setUniqueId( cursor.getLong( index ) );
        }

        index = cursor.getColumnIndex( "user_id" );
        if ( index >= 0 && !cursor.isNull( index ) )
        {
            user.setUserId( cursor.getLong( index ) );
        }

        index = cursor.getColumnIndex( "call_id" );
        if ( index >= 0 && !cursor.isNull( index ) )
        {
            user.setCallId( cursor.getString( index ) );
        }

        index = cursor.getColumnIndex( "first_name" );
        if ( index >= 0 && !cursor.isNull( index ) )
        {
            user.setFirstName( cursor.getString( index ) );
        }

        index = cursor.getColumnIndex( "last_name" );
        if ( index >= 0 && !cursor.isNull( index ) )
        {
            user.setLastName( cursor.getString( index ) );
        }

        index = cursor.getColumnIndex( "initials" );
        if ( index >= 0 && !cursor.isNull( index ) )
        {
            user.setInitials( cursor.getString( index ) );
        }

        index = cursor.getColumnIndex( "timestamp" );
        if ( index >= 0 && !cursor.isNull( index ) )
        {
            user.setTimeStamp( cursor.getLong( index ) );
        }
    }

    /**
     * Creates a new {@link User} containing the result of a query.
     * 
     * @param c The cursor of a query with containing a user object
     * @return The parsed user object
     */
    static User createUserFromCursor( Cursor c )
    {
        // A null or closed cursor yields an empty User.
        User user = new User();
        loadUserFromCursor( user, c );
        return user;
    }

}
