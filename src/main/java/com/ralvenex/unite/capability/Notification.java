/*
 * Models messages exchanged with the server as typed notifications. Notification holds a Type, a
 * message string and an origin, while the nested Builder reads a broadcast Intent or a server JSON
 * object, fills the fields for that type, and build() turns them into the matching subclass.
 * send() routes a built notification: system errors go straight to SystemStatusErrorObserver from
 * the local alert database, conversation notifications are not sent on, and other types are
 * rebroadcast to AxessEventDispatcher. For system errors the Builder also keeps the alert database
 * in step, replacing stored errors through a REST request when an availability message carries a
 * newer change time. toJsonString() writes the "T"/"D" shape that the Builder's JSON parser reads
 * back.
 */
package com.ralvenex.unite.capability;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralvenex.messagingview.contentobservers.SystemStatusErrorObserver;
import com.ralvenex.messagingview.utils.SystemError;
import com.ralvenex.unite.am.models.unite.OrganizationSystemError;
import com.ralvenex.unite.am.models.unite.SystemStatusErrorResponseObject;
import com.ralvenex.unite.axess.alertsstore.AlertDbHelper;
import com.ralvenex.unite.axess.receivers.AxessEventDispatcher;
import com.ralvenex.unite.axess.utilities.SystemErrorsRestRequest;
import com.ralvenex.unite.um.models.AvailabilityStatus;
import com.ralvenex.unite.utilities.MyLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class representing a Notification object, to be exchanged between this Android device and the server,
 */
public abstract class Notification extends Capability {

    /**
     * Capability type handed to Capability.sendStatus by sendStatus below.
     */
    public static final String CAPABILITY_TYPE = "notification";

    /**
     * Action set on the explicit broadcast to AxessEventDispatcher; the concrete kind travels
     * separately in EXTRA_TYPE.
     */
    public static final String NOTIFICATION = "com.ralvenex.unite.capability.notification.intent.action.NOTIFICATION";

    /**
     * Each constant's index equals its declaration position, 0 to 21, and the Builder relies on
     * this when it maps a wire integer with Type.values()[index]. Inserting or reordering
     * constants would change how incoming types are read.
     */
    public enum Type {
        NOT_SET (0),
        CHANNEL_ID (1),
        ALERT_NOTIFICATION (2),
        CONVERSATION_NOTIFICATION (3),
        LOGOUT (4),
        LOGIN (5),
        USER_UPDATE (6),
        STATUS_REQUEST (7),
        STATUS_RESPONSE (8),
        SOCKET_VERSION (9),
        AVAILABILITY_ACTIVATION (10),
        AVAILABILITY_STATUS (11),
        PATIENT_OR_LOCATION_FEED_NOTIFICATION (12),
        THIRD_PARTY_CUSTOM_NOTIFICATION(13),
        RECEIVED_ACKNOWLEDGEMENT(14),
        ALERT_RESPONSE_ACKNOWLEDGEMENT(15),
        MESSAGE_TYPE_POLL_LOCATION(16),
        MESSAGE_TYPE_SHIFT_UPDATE(17),
        MESSAGE_TYPE_SELF_ASSIGNMENT_CHANGE(18),
        NOT_HANDLED(19),
        NOT_HANDLED_NOTIFICATION(20),
        SYSTEM_ERROR(21);

        /**
         * Integer written under the "T" key and into the EXTRA_TYPE extra.
         */
        private final int mIndex;
        Type(int index) {
            this.mIndex = index;
        }
        public int getIndex() {
            return mIndex;
        };
    }

    /** Notification Type, indicating which kind of notification this object represents */
    private Type mType;
    /** Key used to get notification type from JSONObject */
    public static final String KEY_TYPE = "T";
    /** Key of the notification identifier */
    public static final String KEY_NOTIFICATION_IDENTIFIER = "I";
    /** Key used to get the notification data */
    public static final String KEY_DATA = "D";
    /** Systems errors data JSON array key. */
    public static final String SYSTEM_ERRORS_ARRAY = "SI";
    /** Systems errors organization id. */
    public static final String SYSTEM_ERRORS_ORGANIZATION_ID = "O";
    /** Systems errors fault type. */
    public static final String SYSTEM_ERRORS_FAULT_TYPE = "F";
    /** Systems errors severity level. */
    public static final String SYSTEM_ERRORS_SEVERITY_LEVEL = "L";
    /** Systems errors  last modified. */
    public static final String SYSTEM_ERRORS_LAST_MODIFIED = "M";

    /** Notification extra equivalent to Type */
    public static final String EXTRA_TYPE = "type";
    /** Notification message indicating what happened */
    private String mMessage;
    /** Notification extra equivalent to Message */
    public static final String EXTRA_MESSAGE = "message";
    /** Origin of the notification (who created it) */
    private String mOrigin;
    /** Notification extra representing Origin */
    public static final String EXTRA_ORIGIN = "origin";

    private static final String LOG_TAG = Notification.class.getSimpleName();

    /**
     * Socket version used when an intent's SOCKET_VERSION message cannot be parsed.
     */
    private static final int DEFAULT_SOCKET_VERSION = 2;
    private static final String DEFAULT_MESSAGE = "";
    private static final String DEFAULT_ORIGIN = "unknown";
    /**
     * Battery level reported when an intent's STATUS_RESPONSE message cannot be parsed.
     */
    private static final int DEFAULT_BATTERY_LEVEL = 50;
    /**
     * Key in an availability message holding the time of the latest system error change;
     * Builder.checkForSystemErrors compares it with the newest stored error.
     */
    static final String MESSAGE_SYSTEM_ERROR_TIME = "SET";

    /**
     * Used by subclasses, which then call the setters so the null defaults still apply.
     */
    protected Notification(){}

    /**
     * Constructor
     * @param type The notification type
     * @param message The notification message. If null, it will default to a blank String.
     * @param origin The notification origin. If null, it will default to "unknown".
     */
    public Notification(Type type, String message, String origin){
        setType(type);
        setMessage(message);
        setOrigin(origin);
    }

    public Type getType() {
        return mType;
    }

    public void setType(Type type) {
        // Mapping null to NOT_SET means getIndex() can be called on the type in send() and
        // toJsonString() once a type has been set.
        this.mType = type == null ? Type.NOT_SET : type;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        this.mMessage = message == null ? DEFAULT_MESSAGE : message;
    }

    public String getOrigin() {
        return mOrigin;
    }

    public void setOrigin(String origin) {
        this.mOrigin = origin == null ? DEFAULT_ORIGIN : origin;
    }

    public void send(Context context) {
        // for systems errors, only notify the observers with the stored errors
        if (mType == Type.SYSTEM_ERROR) {
            // Reads every stored system error and hands the list to the observer; no broadcast is
            // sent for this type.
            SystemStatusErrorObserver.getInstance().systemStatusErrorsModified(new AlertDbHelper(context).queryAllSystemErrorsFromDb());
        } else if (mType != Type.CONVERSATION_NOTIFICATION) {
            sendNotificationToAxessEventDispatcher(context);
        }
    }

    private void sendNotificationToAxessEventDispatcher(Context context) {
        Intent intent = new Intent();
        // The explicit component limits delivery to AxessEventDispatcher. The type goes out as its
        // integer index, which Builder.parse(Intent) reads back from EXTRA_TYPE.
        intent.setComponent(new ComponentName(context, AxessEventDispatcher.class));
        intent.setAction(NOTIFICATION);
        intent.putExtra(EXTRA_TYPE, mType.getIndex());
        intent.putExtra(EXTRA_ORIGIN, mOrigin);
        intent.putExtra(EXTRA_MESSAGE, mMessage);
        context.sendBroadcast(intent);
    }

    public static Notification from(Intent intent) {
        // Can return null when the intent's type has no case in build(), for example NOT_SET.
        Notification notification = new Builder().parse(intent).build();
        return notification;
    }

    public static void sendStatus(Context context, String deviceId, String message, boolean synchronousConfirmation, boolean asynchronousConfirmation) {
        // Delegates with an empty fourth argument and this class's capability type.
        Capability.sendStatus(context, deviceId, message, "", synchronousConfirmation, asynchronousConfirmation, CAPABILITY_TYPE);
    }

    /**
     * Output has the form {"T":index,"D":message parsed as an object}; the message must be JSON
     * object text for "D" to appear.
     */
    public String toJsonString() {
        JSONObject newObject = new JSONObject();
        String message = "";

        try {
            newObject.put(KEY_TYPE, this.getType().getIndex());
            message = this.getMessage();

            // When the message is not a JSON object this throws after "T" was already put, so the
            // result holds only the type. For example, a StatusRequestNotification with an empty
            // message gives {"T":7}.
            JSONObject messageData = new JSONObject(message);

            newObject.put(KEY_DATA, messageData);
        } catch (JSONException e) {
            if (MyLog.isEnabled()) {
                e.printStackTrace();
            }
        }

        return newObject.toString();
    }

    /**
     * Collects fields from either parse method or the setters, and build() then picks the subclass
     * from mType. Fields that the type does not use keep their Java defaults (0 or null).
     * systemErrorsArray and systemErrorTime also feed the system-error database methods, so
     * parse(Intent) has to run before those are called.
     */
    public static class Builder {
        private Type mType;
        private long mId;
        private int mSocketVersion;
        private String mDeviceId;
        private int mBattery;
        private long mLastModified;
        private String mUser;
        private String mPassword;
        private LogoutNotification.Event mLogoutEvent;
        private String mOrigin;
        private String mChannelId;
        private AvailabilityStatus mAvailabilityStatus;
        SystemError[] systemErrorsArray;
        private long systemErrorTime;

        public Builder() {
            // Starting at NOT_SET means a parse that rejects the type still leaves a non-null type
            // for the switch statements.
            mType = Type.NOT_SET;
        }

        public Builder parse(String source) throws JSONException {
            JSONObject jsonObject = new JSONObject(source);
            // Throws JSONException when source is not JSON object text.
            return parse(jsonObject);
        }

        public Builder parse(JSONObject jsonObject) throws JSONException {
            // "T" is required: a missing or non-integer value throws JSONException. Values at or
            // past the enum size skip all field reading and leave the type unchanged.
            int type = jsonObject.getInt(KEY_TYPE);
            if (type < Type.values().length) {
                mType = Type.values()[type];

                // Each case reads fields of the "D" object and lets JSONException from getLong,
                // getString or getInt reach the caller. optLong gives 0 when "LastModified" is
                // absent. SYSTEM_ERROR and the other types without a case reach default and only
                // log.
                switch (mType) {
                    case ALERT_NOTIFICATION:
                        // Object fields id and lastModified
                        mId = jsonObject.getJSONObject(KEY_DATA).getLong("Id");
                        mLastModified = jsonObject.getJSONObject(KEY_DATA).optLong("LastModified");
                        break;
                    case NOT_SET:
                    case STATUS_REQUEST:
                        break;
                    case STATUS_RESPONSE:
                        // Object fields DeviceId and Battery
                        mDeviceId = jsonObject.getJSONObject(KEY_DATA).getString(StatusResponseNotification.KEY_DEVICE_ID);
                        mBattery = jsonObject.getJSONObject(KEY_DATA).getInt(StatusResponseNotification.KEY_BATTERY);
                        break;
                    case AVAILABILITY_STATUS: // Fall through
                    case AVAILABILITY_ACTIVATION:
                        // Object field AvailabilityStatus
                        mAvailabilityStatus = AvailabilityStatus.fromStringCode(jsonObject.getJSONObject(KEY_DATA).getString("A"));
                        break;
                    case SOCKET_VERSION:
                        mSocketVersion = jsonObject.getJSONObject(KEY_DATA).getInt(SocketVersionNotification.KEY_SOCKET_VERSION);
                        break;
                    case USER_UPDATE:
                        mId = jsonObject.getJSONObject(KEY_DATA).getLong(UserUpdateNotification.KEY_ID);
                        break;
                    case LOGOUT:
                        // Object field Event
                        int event;
                        try {
                            // Integer.parseInt throws NumberFormatException, a subclass of
                            // IllegalArgumentException, so a non-numeric "E" falls back to -1
                            // before the lookup.
                            event = Integer.parseInt(jsonObject.getJSONObject(KEY_DATA).getString("E"));
                        } catch (IllegalArgumentException e) {
                            Log.e(LOG_TAG, "Unable to get requestLogout event!", e);
                            event = -1;
                        }
                        mLogoutEvent = LogoutNotification.Event.fromValue(event);

                            break;
                    case LOGIN:
                        mUser = jsonObject.getJSONObject(KEY_DATA).getString("U");
                        mPassword = jsonObject.getJSONObject(KEY_DATA).getString("P");
                        break;
                    case CHANNEL_ID:
                        // For this type "D" is a plain string, not an object.
                        mChannelId = jsonObject.getString(KEY_DATA);
                        break;
                    case ALERT_RESPONSE_ACKNOWLEDGEMENT:
                        // Object field id
                        mId = jsonObject.getJSONObject(KEY_DATA).getLong("Id");

                        break;
                    case CONVERSATION_NOTIFICATION:
                        // Object field id
                        mId = jsonObject.getJSONObject(KEY_DATA).getLong("Id");
                        mLastModified = jsonObject.getJSONObject(KEY_DATA).optLong("LastModified");
                        break;
                    default:
                        Log.e(LOG_TAG, String.format("Unknown notification type: %s", mType));
                        break;

                }
            }

            return this;
        }

        /**
         * Unlike the JSON parser, this one catches parse failures for each type and substitutes
         * defaults, so bad message content does not throw.
         */
        public Builder parse(Intent intent) {
            // Index 0 is both the extra's default and NOT_SET, so a missing EXTRA_TYPE or an
            // explicit 0 falls back to the string extra "T". For example, "T"="2" yields
            // ALERT_NOTIFICATION. A missing "T" makes parseInt throw NumberFormatException, which
            // is caught.
            int type = intent.getIntExtra(EXTRA_TYPE, Type.NOT_SET.getIndex());
            if (type == Type.NOT_SET.getIndex()) {
                String newVar = intent.getStringExtra(KEY_TYPE);
                try {
                    type = Integer.parseInt(newVar);
                } catch (NumberFormatException e) {
                    // Type stays NOT_SET
                }
            }

            // Out-of-range values leave mType as it was, NOT_SET unless setType ran first.
            if (type < Type.values().length) {
                mType = Type.values()[type];
            }

            // The message comes from EXTRA_MESSAGE, then from "D", then falls back to the empty
            // string, so the switch always sees a non-null string. Empty text sends every JSON
            // case to its fallback.
            String message = intent.getStringExtra(EXTRA_MESSAGE);
            if (message == null) {
                message = intent.getStringExtra(KEY_DATA);
            }
            if (message == null) {
                message = DEFAULT_MESSAGE;
            }

            switch (mType) {
                case ALERT_NOTIFICATION:
                    try {
                        // Example: message {"Id":5} gives mId 5 and mLastModified 0, because
                        // optLong defaults to 0 when the key is missing. Unparsable text resets
                        // both to 0.
                        JSONObject jsonObject = new JSONObject(message);
                        mId = jsonObject.getLong("Id");
                        mLastModified = jsonObject.optLong("LastModified");
                    } catch (JSONException e) {
                        mId = 0;
                        mLastModified = 0;
                    }
                    break;
                case AVAILABILITY_STATUS: // Fall through
                case AVAILABILITY_ACTIVATION:
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        mAvailabilityStatus = AvailabilityStatus.fromStringCode(jsonObject.getString("A"));
                        // systemErrorTime stays 0 when "SET" is absent, and checkForSystemErrors
                        // treats 0 as having no errors. A non-long "SET" reaches the catch, which
                        // also clears mAvailabilityStatus.
                        if(jsonObject.has(MESSAGE_SYSTEM_ERROR_TIME)){
                            systemErrorTime = jsonObject.getLong(MESSAGE_SYSTEM_ERROR_TIME);
                        }
                    } catch (JSONException e) {
                        mAvailabilityStatus = null;
                    }
                    break;
                case CHANNEL_ID:
                    // The raw message is the channel id and is not parsed as JSON.
                    mChannelId = message;
                    break;
                case CONVERSATION_NOTIFICATION:
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        mId = jsonObject.getLong("Id");
                        mLastModified = jsonObject.optLong("LastModified");
                    } catch (JSONException e) {
                        mId = 0;
                        mLastModified = 0;
                    }
                    break;
                case LOGIN:
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        mUser = jsonObject.getString("U");
                        mPassword = jsonObject.getString("P");
                    } catch (JSONException e) {
                        mUser = DEFAULT_MESSAGE;
                        mPassword = DEFAULT_MESSAGE;
                    }
                    break;
                case LOGOUT:
                    // Set before parsing so every failure path below leaves NONE_SPECIFIED.
                    mLogoutEvent = LogoutNotification.Event.NONE_SPECIFIED;
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        int event = Integer.parseInt(jsonObject.getString("E"));
                        if (event < Type.values().length) {
                            mLogoutEvent = LogoutNotification.Event.values()[event];
                        }
                    } catch (IllegalArgumentException e) {
                        // Event stays NONE_SPECIFIED
                    } catch (JSONException e) {
                        // Event stays NONE_SPECIFIED
                    } catch (ArrayIndexOutOfBoundsException e) {
                        // Event stays NONE_SPECIFIED
                    }
                    break;
                case ALERT_RESPONSE_ACKNOWLEDGEMENT:
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        mId = jsonObject.getLong("Id");
                    } catch (JSONException e) {
                        mId = 0;
                    }
                    break;
                case SOCKET_VERSION:
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        mSocketVersion = jsonObject.getInt(SocketVersionNotification.KEY_SOCKET_VERSION);
                    } catch (JSONException e) {
                        // A missing or invalid version falls back to DEFAULT_SOCKET_VERSION, 2.
                        mSocketVersion = DEFAULT_SOCKET_VERSION;
                    }
                    break;
                case NOT_SET:
                case STATUS_REQUEST:

                    break;
                case STATUS_RESPONSE:
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        mDeviceId = jsonObject.getString(StatusResponseNotification.KEY_DEVICE_ID);
                        mBattery = jsonObject.getInt(StatusResponseNotification.KEY_BATTERY);
                    } catch (JSONException e) {
                        // Fallback values: an empty device id and battery level 50.
                        mDeviceId = DEFAULT_MESSAGE;
                        mBattery = DEFAULT_BATTERY_LEVEL;
                    }
                    break;
                // No id is read from the intent for this type, so build() passes mId 0 unless
                // setId was called.
                case USER_UPDATE:

                    break;
                case SYSTEM_ERROR:
                    try {
                        // Each element needs integer "O", "F" and "L" and a long "M". An empty
                        // array leaves systemErrorsArray unassigned, and any JSONException is
                        // printed and ends the loop.
                        JSONArray jsonArray = new JSONObject(message).getJSONArray(SYSTEM_ERRORS_ARRAY);
                        int length = jsonArray.length();
                        if (length != 0) {
                            systemErrorsArray = new SystemError[length];
                            for (int i = 0; i < length; i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                systemErrorsArray[i] = new SystemError(jsonObject.getInt(SYSTEM_ERRORS_ORGANIZATION_ID),
                                        jsonObject.getInt(SYSTEM_ERRORS_FAULT_TYPE),
                                        jsonObject.getInt(SYSTEM_ERRORS_SEVERITY_LEVEL),
                                        jsonObject.getLong(SYSTEM_ERRORS_LAST_MODIFIED));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    Log.e(LOG_TAG, String.format("Unknown notification type: %s", mType));
                    break;
            }

            // May be null; build() replaces null or empty with "unknown".
            mOrigin = intent.getStringExtra(EXTRA_ORIGIN);

            return this;
        }

        public Builder setType(Type type) {
            this.mType = type;
            return this;
        }

        public Type getType() {
            return mType;
        }

        public Builder setId(long id) {
            this.mId = id;
            return this;
        }

        public Builder setLastModified(long lastModified) {
            this.mLastModified = lastModified;
            return this;
        }

        public Builder setUser(String user) {
            this.mUser = user;
            return this;
        }

        public Builder setOrigin(String origin) {
            this.mOrigin = origin;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.mDeviceId = deviceId;
            return this;
        }

        public Builder setBattery(int battery) {
            this.mBattery = battery;
            return this;
        }

        /**
         * Returns void, so unlike the other setters it cannot be chained.
         */
        public void setSocketVersion(int aSocketVersion) {
            this.mSocketVersion = aSocketVersion;
        }


        /**
         * Removal runs before the insert so the database ends up holding only systemErrorsArray,
         * which parse(Intent) fills for a SYSTEM_ERROR message.
         */
        public void saveNewSystemErrors(final Context aContext) {
            final AlertDbHelper alertDbHelper = new AlertDbHelper(aContext);
            alertDbHelper.removeSystemErrorsFromDb();
            new AlertDbHelper(aContext).insertSystemErrors(systemErrorsArray);
        }


        /**
         * Compares the availability message's "SET" time with the newest stored lastModified.
         * Example: with a stored maximum of 1000, SET 1500 triggers a REST request while 900 or
         * 1000 does nothing. SET 0 (absent) clears stored errors and notifies observers with the
         * re-queried list, but only when there were errors to clear.
         */
        public void checkForSystemErrors(final Context aContext) {
            long biggestLastModified = new AlertDbHelper(aContext).getSystemErrorBiggestLastModified();
            if (systemErrorTime == 0) {
                List<SystemError> listOfSystemsErrors = new AlertDbHelper(aContext).queryAllSystemErrorsFromDb();
                if (listOfSystemsErrors != null && !listOfSystemsErrors.isEmpty()) {
                    new AlertDbHelper(aContext).removeSystemErrorsFromDb();
                    List<SystemError> systemErrors = new AlertDbHelper(aContext).queryAllSystemErrorsFromDb();
                    SystemStatusErrorObserver.getInstance().systemStatusErrorsModified(systemErrors);
                }
            } else if (systemErrorTime > biggestLastModified) {
                // On success the callback empties the table, inserts the response's errors and
                // notifies observers with the re-read list. On failure only a warning is logged
                // and the database is left as it was.
                new SystemErrorsRestRequest(aContext, new SystemErrorsRestRequest.SystemErrorRequestInterface() {
                    @Override
                    public void requestDone(SystemStatusErrorResponseObject response) {
                        new AlertDbHelper(aContext).removeSystemErrorsFromDb();
                        insertNewSystemErrorsInDb(aContext, response);
                        List<SystemError> systemErrors = new AlertDbHelper(aContext).queryAllSystemErrorsFromDb();
                        SystemStatusErrorObserver.getInstance().systemStatusErrorsModified(systemErrors);
                    }

                    @Override
                    public void requestFailure() {
                        MyLog.w("Get system status", "Get system status failed.");
                    }
                });
            }

        }

        /**
         * When the response holds no errors nothing is inserted, so after the removal in
         * requestDone the database holds no system errors. A non-empty response also overwrites
         * systemErrorsArray.
         */
        private void insertNewSystemErrorsInDb(final Context aContext, SystemStatusErrorResponseObject response) {
            List<OrganizationSystemError> organizationSystemErrors = response.getOrganisationSystemErrors();
            if (organizationSystemErrors != null && !organizationSystemErrors.isEmpty()) {
                systemErrorsArray = new SystemError[organizationSystemErrors.size()];
                for (int i = 0; i < organizationSystemErrors.size(); i++) {
                    OrganizationSystemError systemError = organizationSystemErrors.get(i);
                    systemErrorsArray[i] = new SystemError(systemError.getId(), systemError.getFault(), systemError.getLevel(), systemError.getLastModified());
                }
                new AlertDbHelper(aContext).insertSystemErrors(systemErrorsArray);
            }
        }

        public Notification build() {
            // A null or empty origin becomes "unknown" for every subclass constructor that takes
            // an origin.
            if (mOrigin == null || mOrigin.isEmpty()) {
                mOrigin = DEFAULT_ORIGIN;
            }
            Notification notification = null;
            // Returns null for types with no case here, including NOT_SET, NOT_HANDLED and the
            // MESSAGE_TYPE values, so callers such as from() must handle null.
            switch (mType) {
                case ALERT_NOTIFICATION:
                    notification = new AlertNotification(mId, mLastModified, mOrigin);
                    break;
                case AVAILABILITY_STATUS:
                    // mAvailabilityStatus can be null here when the intent message failed to
                    // parse. This constructor, like those for SOCKET_VERSION,
                    // AVAILABILITY_ACTIVATION and SYSTEM_ERROR, takes no origin.
                    notification = new AvailabilityNotification(mAvailabilityStatus);
                    break;
                case STATUS_REQUEST:
                    notification = new StatusRequestNotification(mOrigin);
                    break;
                case STATUS_RESPONSE:
                    notification = new StatusResponseNotification(mDeviceId, mBattery, mOrigin);
                    break;
                case SOCKET_VERSION:
                    notification = new SocketVersionNotification(mSocketVersion);
                    break;
                case AVAILABILITY_ACTIVATION:
                    notification = new ActivationNotification(mAvailabilityStatus);
                    break;
                case SYSTEM_ERROR:
                    // systemErrorsArray is null when the message listed no errors or was not
                    // parsed.
                    notification = new SystemErrorNotification(systemErrorsArray);
                    break;
                case CHANNEL_ID:
                    notification = new ChannelIdNotification(mChannelId, mOrigin);
                    break;
                case CONVERSATION_NOTIFICATION:
                    notification = new ConversationNotification(mId, mLastModified, mOrigin);
                    break;
                case LOGIN:
                    notification = new LoginNotification(mUser, mPassword, mOrigin);
                    break;
                case LOGOUT:
                    notification = new LogoutNotification(mLogoutEvent, mOrigin);
                    break;
                case USER_UPDATE:
                    notification = new UserUpdateNotification(mId, mOrigin);
                    break;
                case ALERT_RESPONSE_ACKNOWLEDGEMENT:
                    notification = new AlertResponseAcknowledgement(mId, mOrigin);
                    break;
                default:
                    Log.e(LOG_TAG, String.format("Unknown notification type: %s", mType));
                    break;
            }

            return notification;
        }

    }

}
