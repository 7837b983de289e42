package com.ralvenex.myco.ptt;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.UserManager;
import android.util.Log;
import android.widget.Toast;

import com.ralvenex.myco.eventlog.AscomEventLog;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * PttCall is a simple object class that organizes the data required in order to start a PTT
 * call. It contains the display text, the conference number, the speaker mode and the broadcast
 * Uris. It can create a URI, dispatch it to the application that handles PTT calls and can be
 * created from a {@link Uri}.
 */
public class PttCall {
    /**
     * Both extras are stored as strings from Uri.toString(), not as Uri objects.
     */
    static final String EXTRA_CONNECTING_URI = "com.ralvenex.myco.extra.CONNECTING_URI";
    static final String EXTRA_CONNECTED_URI = "com.ralvenex.myco.extra.CONNECTED_URI";
    public static final String PTT_SCHEME = "ptt";

    /**
     * Define the available values of the speaker mode of the call.
     * <p>
     * NORMAL:        When the call is connected the normal speaker mode is used.
     * LOUDSPEAKER:   When the call is connected the loudspeaker mode is used.
     * LISTEN_IN_MODE Listen-in speaker mode.
     */
    public @interface SpeakerMode {
        int NORMAL = 0;
        int LOUDSPEAKER = 1;
        int LISTEN_IN_MODE = 2;
    }

    private static final String LOG_TAG = "PttCall";
    private static final int UNKNOWN_SPEAKER_MODE = -1;
    /**
     * The order matters: a name's index is its SpeakerMode value. For example, "listenin" is index
     * 2, which is LISTEN_IN_MODE. Both start and create rely on this.
     */
    private static final List<String> MODES_LIST = Arrays.asList(
            "normal",
            "loudspeaker",
            "listenin"
    );
    private final String mDisplayText;
    private final String mConferenceNumber;
    private final int mSpeakerMode;
    private Uri mOnConnectingUri = null;
    private Uri mOnConnectedUri = null;

    /**
     * speakerMode must be 0 to 2. start uses it as an index into MODES_LIST and throws
     * IndexOutOfBoundsException for any other value.
     */
    public PttCall(String conferenceNumber, @SpeakerMode int speakerMode,
                   String displayText) {
        mDisplayText = displayText;
        mConferenceNumber = conferenceNumber;
        mSpeakerMode = speakerMode;
    }

    public String getDisplayText() {
        return mDisplayText;
    }

    public String getConferenceNumber() {
        return mConferenceNumber;
    }

    public @SpeakerMode int getSpeakerMode() {
        return mSpeakerMode;
    }

    public Uri getOnConnectingUri() {
        return mOnConnectingUri;
    }

    public Uri getOnConnectedUri() {
        return mOnConnectedUri;
    }

    /**
     * Sets the onConnectingUri. onConnectingUri is a {@link Uri} which is dispatched when a call
     * attempting to connect but not yet connected. Setting null results in no uri being dispatched
     * while the call is attempting to connect.
     *
     * @param onConnectingUri onConnecting dispatched {@link Uri}.
     */
    public void addOnConnectingUri(Uri onConnectingUri) {
        mOnConnectingUri = onConnectingUri;
    }

    /**
     * Sets the onConnectedUri. onConnectedUri is a {@link Uri} which is dispatched when a call
     * receives onConnected. Setting null results in no uri being dispatched when a call receives
     * onConnected.
     *
     * @param onConnectedUri onConnected dispatched {@link Uri}.
     */
    public void addOnConnectedUri(Uri onConnectedUri) {
        mOnConnectedUri = onConnectedUri;
    }

    /**
     * Start a new PTT call by sending an ACTION_CALL intent with a ptt uri. If no activity
     * handles the intent, an error is logged and a toast is shown.
     */
    public void start(Context context) {
        // Create Intent of type ACTION_CALL with ptt uri to trigger the call.
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(new Uri.Builder()
                .scheme(PTT_SCHEME)
                .authority(mConferenceNumber)
                .appendPath(MODES_LIST.get(mSpeakerMode))
                .fragment(mDisplayText).build());
        if (null != mOnConnectingUri) {
            intent.putExtra(EXTRA_CONNECTING_URI, mOnConnectingUri.toString());
        }
        if (null != mOnConnectedUri) {
            intent.putExtra(EXTRA_CONNECTED_URI, mOnConnectedUri.toString());
        }
        // Use FLAG_ACTIVITY_NEW_TASK since the context might not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // No handler can mean the dialer is disabled or, for a non-system user, that ACTION_CALL
        // is not forwarded across profiles. The logged hint picks one case by user type.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            final UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
            String error = "Failed to resolve PTT call activity.";
            error = error.concat(userManager.isSystemUser() ?
                    " Make sure that Dialer is not disabled by the Administrator." :
                    " Make sure that ACTION_CALL intents can cross profile boundaries.");

            AscomEventLog.getInstance(context).logError(error);

            Toast.makeText(context, "PttCallActivity not found.", Toast.LENGTH_SHORT).show();
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * A helper method to create a PTT Call instance from a {@link Uri}
     *
     * @param uri {@link Uri} including ptt call information in it
     * @return {@link PttCall} instance that is created from the given {@link Uri}
     */
    public static PttCall create(Uri uri) {
        if (null == uri) {
            return null;
        }
        String number = uri.getHost();
        if ((number) == null) {
            return null;
        }
        PttCall pttCall = null;
        try {
            // A URI with no path falls back to NORMAL, which is index 0.
            Optional<String> lastPathSegment = Optional.ofNullable(uri.getLastPathSegment());
            // Lowercasing lets "LoudSpeaker" match. indexOf returns -1 for unknown names, which
            // equals UNKNOWN_SPEAKER_MODE.
            int pathIndex = lastPathSegment
                    .map(String::toLowerCase)
                    .map(MODES_LIST::indexOf)
                    .orElse(0);
            if (UNKNOWN_SPEAKER_MODE == pathIndex) {
                Log.e(LOG_TAG, "Unknown speaker mode detected. Normal speaker mode will be used.");
                pathIndex = 0;
            }
            // The fragment may be null, which gives a call with a null display text.
            String text = uri.getFragment();
            pttCall = new PttCall(number, pathIndex, text);
        } catch (Exception ex) {
            // Any failure is logged and null is returned, just as for a missing host.
            Log.e(LOG_TAG, "Cannot extract PttCall", ex);
        }
        return pttCall;
    }

    @Override
    public String toString() {
        return "PttCall{"
                + "mDisplayText='" + mDisplayText + '\''
                + ", mConferenceNumber='" + mConferenceNumber + '\''
                + ", mSpeakerMode=" + mSpeakerMode + '\'' +
                ", mOnConnectingUri= " + mOnConnectingUri + '\'' +
                ", mOnConnectedUri= " + mOnConnectedUri +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final PttCall pttCall = (PttCall) o;
        // The mutable URIs are included, so changing them after the call is placed in a hash-based
        // collection changes its hash.
        return mSpeakerMode == pttCall.mSpeakerMode
                && Objects.equals(mDisplayText, pttCall.mDisplayText)
                && Objects.equals(mConferenceNumber, pttCall.mConferenceNumber)
                && Objects.equals(mOnConnectingUri, pttCall.mOnConnectingUri)
                && Objects.equals(mOnConnectedUri, pttCall.mOnConnectedUri);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mDisplayText, mConferenceNumber, mSpeakerMode, mOnConnectingUri,
                mOnConnectedUri);
    }
}
