package com.zenvovo.imda.sdk;

import android.content.Context;

import com.zenvovo.imda.sdk.client.IMdaClient;
import com.zenvovo.imda.sdk.client.MdaClientFactory;
import com.zenvovo.imda.sdk.utils.Utils;

/**
 * This class implements static methods for general information and utility operations related to the MDA SDK
 */
public final class MdaSdk {

    /**
     * Bundle parameter: session UUID.
     */
    public static final String BUNDLE_PARAM_SESSION_UUID = "MDA_BUNDLE_PARAM_SESSION_UUID";

    /**
     * Personalized notification sound URI as intent string extra
     */
    public static final String EXTRA_SOUND_URI = "MDA_EXTRA_SOUND_URI";

    /**
     * Sound URI value to skip notification sound.
     * <p>
     * Can be passed as {@link MdaSdk#EXTRA_SOUND_URI} intent string extra value
     */
    public static final String SKIP_NOTIFICATION_SOUND_URI_STRING = "zenvovo-mobile://notification/skip-sound";

    /**
     * Personalized notification vibration pattern as intent long array extra
     */
    public static final String EXTRA_VIBRATION_PATTERN = "MDA_EXTRA_VIBRATION_PATTERN";

    /**
     * Session id that identifies the critical alarm associated with the PSA.
     */
    public static final String EXTRA_CRITICAL_ALARM_SESSION_ID = "MDA_EXTRA_CRITICAL_ALARM_SESSION_ID";

    /**
     * Call stage string extra.
     */
    public static final String EXTRA_CALL_STAGE = "MDA_EXTRA_CALL_STAGE";

    /**
     * Semantic action to specify action required from MDA telecom service.
     */
    public static final String EXTRA_SEMANTIC_ACTION = "MDA_EXTRA_SEMANTIC_ACTION";

    /**
     * Call stage - incoming call
     */
    public static final String CALL_STAGE_INCOMING = "incoming";

    /**
     * Call stage - ongoing call
     */
    public static final String CALL_STAGE_ONGOING = "ongoing";

    /**
     * Call stage - missed call
     */
    public static final String CALL_STAGE_MISSED = "missed";

    /**
     * Answer action for semantic action
     */
    public static final int SEMANTIC_ACTION_ANSWER = 701;

    /**
     * Decline action for semantic action
     */
    public static final int SEMANTIC_ACTION_DECLINE = 702;

    /**
     * End call action for semantic action
     */
    public static final int SEMANTIC_ACTION_END_CALL = 703;

    /**
     * Callback action for semantic action
     */
    public static final int SEMANTIC_ACTION_CALLBACK = 704;

    /**
     * Hang up action for semantic action
     */
    public static final int SEMANTIC_ACTION_HANGUP = 705;

    /**
     * Supported external events.
     *
     */
    public enum ExternalEvent {
        /**
         * Event isn't supported by MDA SDK or wasn't initialized.
         */
        unknown(1000),

        /**
         * Scanner docked.
         */
        deviceDocked(1001);

        /**
         * Ids must stay unique across constants, because fromInt returns the first constant whose
         * id matches.
         */
        private final long mId;

        ExternalEvent(final long id) {
            mId = id;
        }

        /**
         * @return external event unique value.
         */
        public long getId() {
            return mId;
        }

        /**
         * Conversion helper
         *
         * @param id external event value.
         * @return external event or unknown (if failed to convert).
         */
        public static ExternalEvent fromInt(final long id) {
            // A linear scan over values() picks up new constants without any extra registration.
            for (final ExternalEvent e : values()) {
                if (e.getId() == id) {
                    return e;
                }
            }
            // Any unmatched id maps to unknown, so callers cannot tell an unrecognised id from an
            // explicit 1000.
            return unknown;
        }

    }

    /**
     * Returns a value of the current MDA SDK version.
     *
     * @return MDA SDK version value
     */
    public static long getVersion() {
        // This is the numeric API level and is independent of getVersionName; changing one does
        // not change the other.
        return Constants.MDA_SDK_VERSION;
    }

    /**
     * Returns a version name of the MDA SDK library
     *
     * @return String MDA SDK version name
     */
    public static String getVersionName() {
        //The version returned should correctly identify the API and its functionality
        return "2.6.0";
    }

    /**
     * Creates a new MDA client.
     *
     * @return new {@link IMdaClient} instance.
     */
    public static IMdaClient createClient(final Context context) {
        // Each call asks the factory for a client; nothing in this class caches or shares
        // instances.
        return MdaClientFactory.create(context);
    }

    /**
     * Only static members, so no instances.
     */
    private MdaSdk() {
    }

    /**
     * Locks user's device.
     *
     * @return true if screen locked successfully
     */
    public static boolean lockDevice(final Context context) {
        return Utils.lockDevice(context);
    }

    /**
     * Returns true if the Zenvovo service app is installed.
     *
     * @param context application context
     * @return true if Zenvovo service app is installed on the device
     */
    @Deprecated
    public static boolean isMdaInstalled(final Context context) {
        // This runs the same check as isServiceAvailable. It is true only when a supported
        // provider package is installed and signed with a known certificate, not merely installed.
        // A null context throws InvalidParameterException.
        return isServiceAvailable(context);
    }

    /**
     * Returns true if the Zenvovo identity service app is available.
     *
     * @param context application context
     * @return true if Zenvovo service app is installed on the device
     */
    public static boolean isServiceAvailable(final Context context) {
        // The provider found here is cached in MdaServiceValidator and reused by later
        // getServiceComponentName calls.
        return MdaServiceValidator.isServiceAvailable(context);
    }
}
