/*
 * Models one key/value operation in a USP key/value exchange, together with its optional value,
 * status code and value-encryption flags. Instances come from the static request and response
 * factories, which check key length, value length, status range and which operation types each
 * shape allows before filling the private fields. Absence is encoded by defaults: a null key or
 * value, status NOT_SET and encryption NO_ENCRYPTION. Parceling uses the same absence rules. A bit
 * mask written after the type says which optional fields follow, and the reading constructor
 * re-runs the key, value and status checks.
 */
package com.ralvenex.unitecommon.elements.usp;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.application.ParcelHelper;
import com.ralvenex.unitecommon.UniteFormatException;
import com.ralvenex.unitecommon.elements.UniteElement;

public class UspKeyValueAction implements UniteElement, ParcelHelper.ExtendedParcelable
{
    // Type of operation.
    public static final class Type
    {
        // Set operation. Key and value are mandatory. Response status is optional.
        public static final int SET = 1;

        // Remove operation. Key is mandatory. Response status is optional.
        public static final int REMOVE = 2;

        // Get operation. Key is mandatory. Response status and value are optional.
        public static final int GET = 3;

        // Reset operation. Key is mandatory. Response status is optional.
        public static final int RESET = 4;

        // Reset All operation. Only type is mandatory. Response status is optional.
        public static final int RESET_ALL = 5;

        // Reset All operation. Only type is mandatory. Response status is optional.
        public static final int RESET_ALL_V2 = 6;

        // Completed operation. Only type is mandatory. Response status is optional.
        public static final int COMPLETED = 7;

        // Read All operation. Only type is mandatory. Response status is optional.
        public static final int READ_ALL = 8;

        // Synchronized operation. Only type is mandatory.
        public static final int SYNCHRONIZED = 9;
    }

    // Status of an operation. This field is optional in a response.
    public static final class Status
    {
        // General status codes.
        public static final int NOT_SET = 0;

        // Request was successful.
        public static final int OK = 200;

        // Range of success codes.
        static final int MIN_SUCCESS_CODE = 200;
        static final int MAX_SUCCESS_CODE = 299;

        // Access to data was denied.
        public static final int DENIED = 400;

        // The value was not accepted.
        public static final int ILLEGAL_VALUE = 401;

        // name=value pair was ignored.
        public static final int IGNORED = 402;

        // Range of failure codes.
        static final int MIN_FAILURE_CODE = 400;
        static final int MAX_FAILURE_CODE = 499;
    }

    // Encryption of data. Data encrypted at sender.
    public static final class EncryptionType
    {
        // Not encrypted.
        public static final int NO_ENCRYPTION = 0;

        // Encrypted
        public static final int ASCOM_METHOD_1 = 1;

        // Update MAX accordingly
        static final int MIN_VALUE = 0;
        /**
         * Only the four-argument createSetRequest checks against this range, so 0 and 1 are
         * accepted there and anything else throws.
         */
        static final int MAX_VALUE = 1;
    }

    /**
     * Lengths are counted in UTF-16 chars by String.length(). Keys must be 1 to 255 long and
     * values 0 to 8192, so an empty value is allowed but an empty key is not.
     */
    private static final int MAX_KEY_LENGTH = 255;
    private static final int MAX_VALUE_LENGTH = 8192;

    /**
     * Holds a Type code. The factories set it explicitly, while the parcel constructor stores
     * whatever int it reads.
     */
    private int mType;

    private String mKey;
    private String mValue;
    /**
     * The private constructor leaves these at zero, which means NOT_SET and NO_ENCRYPTION.
     * Untouched fields therefore read as absent to hasStatus, isValueEncrypted and writeToParcel.
     */
    private int mStatus;
    private int mValueEncryption;
    /**
     * Has no parcel payload of its own and travels only as the SECRET bit of the optional mask.
     */
    private boolean mIsValueSecret;

    private static void validateKey(String key) throws UniteFormatException
    {
        // Null is tested first so the isEmpty and length calls never see null. The message then
        // formats the key itself, printing "null" for a null key.
        if (key == null || key.isEmpty() || key.length() > MAX_KEY_LENGTH)
        {
            throw new UniteFormatException(String.format("Invalid key %s", key));
        }
    }

    private static void validateValue(String value) throws UniteFormatException
    {
        if (value == null || value.length() > MAX_VALUE_LENGTH)
        {
            throw new UniteFormatException(String.format("Invalid value %s", value));
        }
    }

    private static void validateStatus(int status) throws UniteFormatException
    {
        // A status is rejected only if it is not NOT_SET and lies outside both inclusive ranges.
        // For example, 0, 200, 299 and 404 pass, while 150, 301 and 500 throw.
        if (status != Status.NOT_SET &&
                (status < Status.MIN_SUCCESS_CODE || status > Status.MAX_SUCCESS_CODE) &&
                (status < Status.MIN_FAILURE_CODE || status > Status.MAX_FAILURE_CODE))
        {
            throw new UniteFormatException(String.format("Invalid status %s", status));
        }
    }

    /**
     * Private, so outside parceling every instance is built by a factory below, which sets only
     * the fields its operation uses.
     */
    private UspKeyValueAction()
    {
    }

    // --- request creators ---

    public static UspKeyValueAction createDatabaseRequest(int type) throws UniteFormatException
    {
        // Only RESET_ALL, COMPLETED and READ_ALL are accepted. Every other code throws, including
        // RESET_ALL_V2, SYNCHRONIZED and entry types such as GET.
        if (type != UspKeyValueAction.Type.RESET_ALL && type != UspKeyValueAction.Type.COMPLETED &&
                type != UspKeyValueAction.Type.READ_ALL)
        {
            throw new UniteFormatException(String.format("Invalid database action %d", type));
        }

        UspKeyValueAction action = new UspKeyValueAction();
        action.mType = type;

        return action;
    }

    public static UspKeyValueAction createEntryRequest(int type, String key) throws UniteFormatException
    {
        // The key is validated before the type, so a call with both a bad key and a bad type
        // reports the key.
        validateKey(key);

        // SET is not accepted here; it needs a value and is built by createSetRequest. REMOVE, GET
        // and RESET carry only a key.
        if (type != UspKeyValueAction.Type.REMOVE &&
                type != UspKeyValueAction.Type.GET &&
                type != UspKeyValueAction.Type.RESET)
        {
            throw new UniteFormatException(String.format("Invalid entry action %d", type));
        }

        UspKeyValueAction action  = new UspKeyValueAction();
        action.mType = type;
        action.mKey = key;

        return action;
    }

    public static UspKeyValueAction createSetRequest(String key, String value) throws UniteFormatException
    {
        validateKey(key);
        validateValue(value);

        UspKeyValueAction action = new UspKeyValueAction();
        action.mType = UspKeyValueAction.Type.SET;
        action.mKey = key;
        action.mValue = value;

        return action;
    }

    /**
     * The encryption range is checked first. Key and value are then validated by the two-argument
     * overload, and the value string is stored as given, with encryption recorded only as a type
     * code plus the secret flag.
     */
    public static UspKeyValueAction createSetRequest(String key, String value,
                                                     int valueEncryption, boolean isValueSecret)
            throws UniteFormatException
    {
        if (valueEncryption < UspKeyValueAction.EncryptionType.MIN_VALUE ||
                valueEncryption > UspKeyValueAction.EncryptionType.MAX_VALUE)
        {
            throw new UniteFormatException(String.format("Invalid encryption %d", valueEncryption));
        }

        UspKeyValueAction action = createSetRequest(key, value);
        action.mValueEncryption = valueEncryption;
        action.mIsValueSecret = isValueSecret;

        return action;
    }

    // --- response creators ---

    public static UspKeyValueAction createDatabaseResponse(int type, int status) throws UniteFormatException
    {
        // Status is checked before the type. The type check is reused from createDatabaseRequest,
        // so requests and responses accept the same three database types.
        validateStatus(status);

        UspKeyValueAction action = createDatabaseRequest(type);
        action.mStatus = status;

        return action;
    }

    public static UspKeyValueAction createEntryResponse(int type, String key, int status)
            throws UniteFormatException
    {
        // Key and status are validated before the switch, so an unknown type with a bad key
        // reports the key rather than the type.
        validateKey(key);
        validateStatus(status);

        UspKeyValueAction action;

        switch (type)
        {
            // SET falls through into the REMOVE/RESET branch unless its status is a failure code.
            // SET with 200 or NOT_SET yields a key-only action, while SET with 401 throws.
            case Type.SET:
                if (status >= Status.MIN_FAILURE_CODE && status <= Status.MAX_FAILURE_CODE)
                {
                    throw new UniteFormatException(String.format("Value required for SET of status %d", status));
                }
                // continue apply common action particles

            case Type.REMOVE:
            case Type.RESET:
                action  = new UspKeyValueAction();
                break;

            // A valueless GET is allowed only for NOT_SET or a failure status. GET with 200 throws
            // here and must be built with createValueResponse.
            case Type.GET:
                if (status >= Status.MIN_SUCCESS_CODE && status <= Status.MAX_SUCCESS_CODE)
                {
                    throw new UniteFormatException(String.format("Value required for GET of status %d", status));
                }
                // apply common action particles
                action  = new UspKeyValueAction();
                break;

            default:
                throw new UniteFormatException(String.format("Invalid entry action %d", type));
        }

        // Every branch that reaches this point created a fresh action, so SET, REMOVE, RESET and
        // GET share these assignments.
        action.mType = type;
        action.mKey = key;
        action.mStatus = status;

        return action;
    }

    public static UspKeyValueAction createValueResponse(int type, String key, String value, int status)
        throws UniteFormatException
    {
        validateKey(key);
        validateValue(value);
        validateStatus(status);

        // Only SET and GET may carry a value in a response. Key, value and status are all
        // validated above before the type is looked at.
        switch (type)
        {
            case Type.SET:
            case Type.GET:
                UspKeyValueAction action = new UspKeyValueAction();
                action.mType = type;
                action.mKey = key;
                action.mValue = value;
                action.mStatus = status;
                return action;

            default:
                throw new UniteFormatException(String.format("Invalid entry action %d", type));
        }
    }

    // --- getters ---

    public int getType()
    {
        return mType;
    }

    /**
     * hasKey and hasValue test for null, while hasStatus and isValueEncrypted compare with the
     * zero defaults. writeToParcel uses the same tests to choose its optional bits.
     */
    public boolean hasKey()
    {
        return mKey != null;
    }

    public String getKey()
    {
        return mKey;
    }

    public boolean hasValue()
    {
        return mValue != null;
    }

    public String getValue()
    {
        return mValue;
    }

    public boolean hasStatus()
    {
        return mStatus != Status.NOT_SET;
    }

    public int getStatusCode()
    {
        return mStatus;
    }

    public boolean isValueSecret()
    {
        return mIsValueSecret;
    }

    public boolean isValueEncrypted()
    {
        return mValueEncryption != EncryptionType.NO_ENCRYPTION;
    }

    public int getValueEncryptionType()
    {
        return mValueEncryption;
    }

    // --- parcelable stuff ---

    private static final int PARCEL_OPTIONAL_KEY_BIT = 0x01;
    /**
     * Bits of the optional mask written after the type. Every set bit except SECRET means one more
     * field follows, in the order key, value, status, encryption.
     */
    private static final int PARCEL_OPTIONAL_VALUE_BIT = 0x02;
    private static final int PARCEL_OPTIONAL_STATUS_BIT = 0x04;
    private static final int PARCEL_OPTIONAL_ENCRYPTION_BIT = 0x08;
    private static final int PARCEL_OPTIONAL_SECRET_BIT = 0x10;

    public static final Parcelable.Creator<UspKeyValueAction> CREATOR = new Parcelable.Creator<UspKeyValueAction>()
    {
        @Override
        public UspKeyValueAction createFromParcel(Parcel in)
        {
            UspKeyValueAction action = null;

            try
            {
                // The reading constructor's UniteFormatException is caught here, so callers get
                // null for invalid parcel data instead of an exception.
                action = new UspKeyValueAction(in, new ParcelHelper());
            }
            catch (UniteFormatException e)
            {
                // invalid parcel data yields null
            }

            return action;
        }

        @Override
        public UspKeyValueAction[] newArray(int size)
        {
            return new UspKeyValueAction[size];
        }
    };

    protected UspKeyValueAction(Parcel in, ParcelHelper helper) throws UniteFormatException
    {
        // The read order must mirror writeToParcel exactly: type, mask, then key, value, status
        // and encryption, each only when its bit is set.
        helper.startReadParcel(in);
        try
        {
            mType = in.readInt();

            int optional = in.readInt();

            if ((optional & PARCEL_OPTIONAL_KEY_BIT) != 0)
            {
                mKey = in.readString();
                // Parcelled fields pass the same key, value and status checks as the factories. A
                // failure throws out of the constructor after endReadParcel runs in the finally
                // block.
                validateKey(mKey);
            }

            if ((optional & PARCEL_OPTIONAL_VALUE_BIT) != 0)
            {
                mValue = in.readString();
                validateValue(mValue);
            }

            if ((optional & PARCEL_OPTIONAL_STATUS_BIT) != 0)
            {
                mStatus = in.readInt();
                validateStatus(mStatus);
            }

            // encryption and secret
            if ((optional & PARCEL_OPTIONAL_ENCRYPTION_BIT) != 0)
            {
                mValueEncryption = in.readInt();
            }
            // The secret flag is derived from the mask alone and consumes no parcel data.
            mIsValueSecret = (optional & PARCEL_OPTIONAL_SECRET_BIT) != 0;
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
        dest.writeInt(mType);

        // For example, a SET request with a key, a value, encryption 1 and secret true gets mask
        // 0x01|0x02|0x08|0x10 = 0x1B. The parcel then holds type 1, 27, key, value and 1.
        int optional = 0;
        optional = mKey != null ? optional | PARCEL_OPTIONAL_KEY_BIT : optional;
        optional = mValue != null ? optional | PARCEL_OPTIONAL_VALUE_BIT : optional;
        optional = mStatus != Status.NOT_SET ? optional | PARCEL_OPTIONAL_STATUS_BIT : optional;
        optional = mValueEncryption != EncryptionType.NO_ENCRYPTION ? optional | PARCEL_OPTIONAL_ENCRYPTION_BIT : optional;
        optional = mIsValueSecret ? optional | PARCEL_OPTIONAL_SECRET_BIT : optional;
        dest.writeInt(optional);

        if (mKey != null)
        {
            dest.writeString(mKey);
        }

        if (mValue != null)
        {
            dest.writeString(mValue);
        }

        if (mStatus != Status.NOT_SET)
        {
            dest.writeInt(mStatus);
        }

        // encryption and secret
        if (mValueEncryption != EncryptionType.NO_ENCRYPTION)
        {
            dest.writeInt(mValueEncryption);
        }

        helper.endWriteParcel(dest);
    }
}
