/*
 * Holds a deletion message's two optional fields, a class specification string of 1 to 255
 * characters and a priority from 1 to 9, and carries them through an Android Parcel. The setters
 * reject out-of-range values with UniteFormatException. The parcel constructor sends incoming
 * values through the same setters, so a parcel cannot load a value the setters refuse. On write,
 * the superclass section goes first, then a bitmask saying which optional fields follow, then only
 * those fields in fixed order; the reading constructor consumes them in that same order.
 */
package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntDef;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;

/**
 * User service protocol message: message deletion request/confirmation.
 */
public class UspMessageDeletion extends UspMessage
{
    public static final String MESSAGE_CLASS_NAME = "messageDeletion";

    private static final int CLASSSPEC_MIN_LENGTH = 1;
    private static final int CLASSSPEC_MAX_LENGTH = 255;

    /**
     * Null means no class specification; hasClassSpec and the write path both test this.
     */
    private String mClassSpec = null;
    /**
     * Zero means no priority was set; valid values are 1 to 9, so zero never collides with a real
     * priority.
     */
    private int mPriority = 0;

    @Override
    public String getMessageClassName()
    {
        return MESSAGE_CLASS_NAME;
    }

    public UspMessageDeletion()
    {
    }

    public boolean hasClassSpec()
    {
        return mClassSpec != null;
    }

    public String getClassSpec()
    {
        return mClassSpec;
    }

    public void setClassSpec(String classSpec) throws UniteFormatException
    {
        if (classSpec == null)
        {
            throw new UniteFormatException("Class specification can't be null");
        }
        else if (classSpec.length() < CLASSSPEC_MIN_LENGTH || classSpec.length() > CLASSSPEC_MAX_LENGTH)
        {
            throw new UniteFormatException("Invalid class specification: %s.", classSpec);
        }
        mClassSpec = classSpec;
    }

    public boolean hasPriority()
    {
        return mPriority > 0;
    }

    /**
     * The priority of the deletion
     *
     * @return the priority, or, if none is set, the default priority 6
     */
    public int getPriority()
    {
        return mPriority <= 0 ? 6 : mPriority;
    }

    public void setPriority(int priority) throws UniteFormatException
    {
        if (priority < 1 || priority > 9)
        {
            throw new UniteFormatException("Invalid priority %d", priority);
        }
        mPriority = priority;
    }

    protected UspMessageDeletion(Parcel source, ParcelHelper helper) throws UniteFormatException
    {
        super(source, helper);
        // The base class section is read first, matching writeToParcel, which writes the
        // superclass before this section.
        helper.startReadParcel(source);

        try
        {
            // Bitmask of which optional values follow; for example 0x03 means a string then an
            // int, and 0x02 means only the priority int.
            @OptionalElements int optElements = source.readInt();

            if ((optElements & PARCEL_OPTIONAL_CLASS_SPEC_BIT) != 0)
            {
                // Going through the setter re-applies the null and 1 to 255 length checks, so a
                // malformed parcel throws UniteFormatException here.
                setClassSpec(source.readString());
            }

            if ((optElements & PARCEL_OPTIONAL_PRIORITY_BIT) != 0)
            {
                setPriority(source.readInt());
            }
        }
        finally
        {
            // In finally so the helper's read bracket is closed even when a setter throws.
            helper.endReadParcel(source);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        writeToParcel(dest, flags, new ParcelHelper());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags, ParcelHelper helper)
    {
        super.writeToParcel(dest, flags, helper);
        helper.startWriteParcel(dest);

        // With a class spec and priority 3 this is 0x01 | 0x02 = 0x03; with neither it is 0 and no
        // optional value is written.
        @OptionalElements
        int optElments = (hasClassSpec()? PARCEL_OPTIONAL_CLASS_SPEC_BIT : 0) |
                ((hasPriority()? PARCEL_OPTIONAL_PRIORITY_BIT : 0));
        dest.writeInt(optElments);

        if (hasClassSpec())
        {
            dest.writeString(mClassSpec);
        }

        // Skipped when no priority is set, so a reader leaves mPriority at 0 and getPriority still
        // reports the default.
        if (hasPriority())
        {
            dest.writeInt(mPriority);
        }

        helper.endWriteParcel(dest);
    }

    public static final Parcelable.Creator<UspMessageDeletion> USP_CREATOR = new Parcelable.Creator<UspMessageDeletion>()
    {
        @Override
        public UspMessageDeletion createFromParcel(Parcel source)
        {
            UspMessageDeletion result;

            try
            {
                // A parcel that fails validation yields null instead of an exception, so callers
                // of createFromParcel must check for null.
                result = new UspMessageDeletion(source, new ParcelHelper());
            }
            catch (UniteFormatException ignored)
            {
                result = null;
            }

            return result;
        }

        @Override
        public UspMessageDeletion[] newArray(int size)
        {
            return new UspMessageDeletion[size];
        }
    };

    /**
     * Bit positions in the optional-elements mask; each must stay distinct and identical between
     * writer and reader.
     */
    private static final int PARCEL_OPTIONAL_CLASS_SPEC_BIT  = 0x01;
    private static final int PARCEL_OPTIONAL_PRIORITY_BIT    = 0x02;

    @IntDef(flag = true, value = {
            PARCEL_OPTIONAL_CLASS_SPEC_BIT,
            PARCEL_OPTIONAL_PRIORITY_BIT })
    private @interface OptionalElements {}
}
