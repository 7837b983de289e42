/*
 * Groups the key/value actions aimed at one database, plus an optional overall status for the
 * whole batch. The public constructor fixes the database, addAction creates the action list on
 * first use, and setOverallStatus restricts the status to the OverallStatus codes. Parceling
 * writes the database and a two-bit optional mask, then the typed action list and the status only
 * when each is present. The reading constructor reads them back in that order, rebuilding each
 * element with UspKeyValueAction.CREATOR.
 */
package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;
import com.ralvenex.unitecommon.elements.UniteElement;

import java.util.ArrayList;
import java.util.List;

public class UspKeyValueObject implements UniteElement, ParcelHelper.ExtendedParcelable
{
    public static final class DatabaseType
    {
        public static final int MULTIPLE = 0;

        // phone settings and parameters
        public static final int PARAMETER = 1;

        public static final int PARAMETER_UNAUTH = 2;
        public static final int PERSONAL_PHONEBOOK = 3;
        public static final int CERTIFICATES = 4;
        public static final int CALL_HISTORY = 5;

        // Update MAX accordingly
        static final int MIN_VALUE = 1;
        static final int MAX_VALUE = 5;
    }

    public final static class OverallStatus
    {
        // General status codes.
        public static final int NOT_SET = 0;

        // Request was fully successful.
        public static final int OK = 200;

        // Request was temporarily denied.
        public static final int TEMP_DENIED = 301;

        // Request was denied.
        public static final int DENIED = 400;

        // Request was partly denied.
        public final static int PARTLY_DENIED = 401;
    }

    private int mDatabase;
    private List<UspKeyValueAction> mActionList;
    /**
     * Zero means NOT_SET, which hasOverallStatus and writeToParcel treat as absent.
     */
    private int mOverallStatus;

    public UspKeyValueObject(int database) throws UniteFormatException
    {
        // Inclusive check against 1..5. CERTIFICATES (4) passes, while MULTIPLE (0) or 6 throws.
        if (database < DatabaseType.MIN_VALUE || database > DatabaseType.MAX_VALUE)
        {
            throw new UniteFormatException(String.format("Invalid database %d", database));
        }

        mDatabase = database;
    }

    // --- db and list ---

    public int getDatabaseType()
    {
        return mDatabase;
    }

    public void addAction(UspKeyValueAction action)
    {
        // The list is created on the first add. Until then hasActions is false and
        // getActionIterable returns null.
        if (mActionList == null)
        {
            mActionList = new ArrayList<>();
        }

        mActionList.add(action);
    }

    public boolean hasActions()
    {
        return mActionList != null;
    }

    /**
     * Returns the list field itself, which is null before any addAction, so callers check
     * hasActions first.
     */
    public Iterable<UspKeyValueAction> getActionIterable()
    {
        return mActionList;
    }

    // --- status ---

    public boolean hasOverallStatus()
    {
        return mOverallStatus != OverallStatus.NOT_SET;
    }

    public int getOverallStatus()
    {
        return mOverallStatus;
    }

    public void setOverallStatus(int status) throws UniteFormatException
    {
        // An exact list of five codes rather than ranges. For example, 301 passes but 201 or 300
        // throws.
        if (status != OverallStatus.NOT_SET && status != OverallStatus.OK &&
                status != OverallStatus.TEMP_DENIED && status != OverallStatus.DENIED &&
                status != OverallStatus.PARTLY_DENIED)
        {
            throw new UniteFormatException(String.format("Invalid status code %d", status));
        }

        mOverallStatus = status;
    }

    // --- parcelable stuff ---

    private static final int PARCEL_OPTIONAL_ACTION_LIST_BIT = 0x01;
    /**
     * Mask bits for the two optional parts; the database int is always written and has no bit.
     */
    private static final int PARCEL_OPTIONAL_OVERALL_STATUS_BIT = 0x02;

    public static final Parcelable.Creator<UspKeyValueObject> CREATOR = new Parcelable.Creator<UspKeyValueObject>()
    {
        @Override
        public UspKeyValueObject createFromParcel(Parcel in)
        {
            UspKeyValueObject object = null;

            try
            {
                object = new UspKeyValueObject(in, new ParcelHelper());
            }
            catch (UniteFormatException e)
            {
                // invalid parcel data yields null
            }

            return object;
        }

        @Override
        public UspKeyValueObject[] newArray(int size)
        {
            return new UspKeyValueObject[size];
        }
    };

    protected UspKeyValueObject(Parcel in, ParcelHelper helper) throws UniteFormatException
    {
        helper.startReadParcel(in);
        try
        {
            // Read order mirrors writeToParcel: database, mask, action list, then status.
            mDatabase = in.readInt();

            int optional = in.readInt();

            if ((optional & PARCEL_OPTIONAL_ACTION_LIST_BIT) != 0)
            {
                // Elements are rebuilt by UspKeyValueAction.CREATOR, which returns null for
                // invalid data, so a bad action becomes a null entry without failing the whole
                // object. A list that was empty but non-null comes back as an empty list, because
                // its bit was set.
                mActionList = in.createTypedArrayList(UspKeyValueAction.CREATOR);
            }

            if ((optional & PARCEL_OPTIONAL_OVERALL_STATUS_BIT) != 0)
            {
                mOverallStatus = in.readInt();
            }
        }
        finally
        {
            helper.endReadParcel(in);
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        writeToParcel(dest, flags, new ParcelHelper());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags, ParcelHelper helper)
    {
        helper.startWriteParcel(dest);
        dest.writeInt(mDatabase);

        int optional = 0;
        optional = mActionList != null ? optional | PARCEL_OPTIONAL_ACTION_LIST_BIT : optional;
        optional = mOverallStatus != OverallStatus.NOT_SET ? optional | PARCEL_OPTIONAL_OVERALL_STATUS_BIT : optional;
        dest.writeInt(optional);

        if (mActionList != null)
        {
            dest.writeTypedList(mActionList);
        }

        if (mOverallStatus != OverallStatus.NOT_SET)
        {
            dest.writeInt(mOverallStatus);
        }

        helper.endWriteParcel(dest);
    }
}
