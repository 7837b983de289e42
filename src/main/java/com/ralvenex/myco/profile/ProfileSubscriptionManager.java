package com.ralvenex.myco.profile;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.util.Log;

import com.ralvenex.myco.support.AscomSupport;

/**
 * Allows clients to subscribe to profile change notifications as well as query the currently
 * active profile.
 * <p/>
 * Client applications must add the following permission to their AndroidManifest.xml in order to
 * support this API and receive active profile state AND change notifications:
 * <pre>&lt;uses-permission android:name="com.ralvenex.myco.permission.BROADCAST_PROFILE_CHANGE"/&gt;</pre>
 * <p/>
 * Additionally, developers should register a {@link ProfileChangeReceiver} with the following
 * action from their <b>manifest</b> (as explained in {@link ProfileChangeReceiver}) to receive
 * notifications when a new profile becomes active while their application is <i>not</i> running:
 * <pre>"com.ralvenex.myco.profile.action.PROFILE_CHANGED"</pre>
 * Alternatively, clients may dynamically subscribe to these notifications by registering a
 * {@link ProfileChangeReceiver} directly with this class.
 */
public final class ProfileSubscriptionManager {
    /**
     * The same action is used for the broadcasts built by getProfileChangeIntent and for the
     * dynamic filter in registerProfileReceiver, so both must change together.
     */
    static final String
            ACTION_PROFILE_CHANGED = "com.ralvenex.myco.profile.action.PROFILE_CHANGED";
    static final String EXTRA_PROFILE = "profile";
    /**
     * Holds 1 when the profile was activated and 0 when it was deactivated.
     */
    static final String EXTRA_PROFILE_STATE = "state";
    /**
     * Required of the sender by registerProfileReceiver and of the receiving package by
     * getActiveProfile, so one permission covers both directions.
     */
    static final String
            PERMISSION_BROADCAST_PROFILE_CHANGED = "com.ralvenex.myco.permission.BROADCAST_PROFILE_CHANGE";
    static final String
            ACTION_GET_ACTIVE_PROFILE = "com.ralvenex.myco.profile.action.GET_ACTIVE_PROFILE";
    static final String EXTRA_ACTIVE_PROFILE_RESULT_RECEIVER = "active_profile_result_receiver";
    static final String LOG_TAG = "Profile";
    /**
     * getActiveProfile addresses its request only to this package.
     */
    private static final String PROFILE_MANAGER_PACKAGE = "com.ralvenex.myco.settings";
    private final Context mContext;

    /**
     * Class constructor.
     *
     * @param context Application context.
     */
    public ProfileSubscriptionManager(Context context) {
        mContext = context;
    }

    /**
     * Dynamically registers a {@link ProfileChangeReceiver} to receive profile change
     * notifications. Receiver callback is posted to the foreground application thread.
     * <p/>
     * The caller of this method should invoke
     * {@link #unregisterProfileReceiver(ProfileChangeReceiver)} when it no longer wishes to
     * receive profile change notifications.
     * <p/>
     * In order to get this method to return successfully, client application must include the
     * following permission in its AndroidManifest.xml:
     * <pre>&lt;uses-permission android:name="com.ralvenex.myco.permission.BROADCAST_PROFILE_CHANGE"/&gt;</pre>
     * <p/>
     * This method requires Android 13 (API 33) and Ascom API level 10 or later.
     * It will return false if those conditions are not met.
     *
     * @param receiver Receiver to register. Must not be null.
     * @return Boolean indicating whether this method was successful or not.
     */
    public boolean registerProfileReceiver(ProfileChangeReceiver receiver) {
        return registerProfileReceiver(receiver, null);
    }

    /**
     * Dynamically registers a {@link ProfileChangeReceiver} to receive profile change
     * notifications. Receiver callback will be posted to the specified handler thread. If the
     * handler parameter is null, callback is posted to the foreground application thread.
     * <p/>
     * The caller of this method should invoke
     * {@link #unregisterProfileReceiver(ProfileChangeReceiver)} when it no longer wishes to
     * receive profile change notifications.
     * <p/>
     * In order to get this method to return successfully, client application must include the
     * following permission in its AndroidManifest.xml:
     * <pre>&lt;uses-permission android:name="com.ralvenex.myco.permission.BROADCAST_PROFILE_CHANGE"/&gt;</pre>
     * <p/>
     * This method requires Android 13 (API 33) and Ascom API level 10 or later.
     * It will return false if those conditions are not met.
     *
     * @param receiver Receiver to register. Must not be null.
     * @param handler  The handler on which the receiver should be invoked, or null if the
     *                 receiver should be invoked on the main thread.
     * @return Boolean indicating whether this method was successful or not.
     */
    public boolean registerProfileReceiver(ProfileChangeReceiver receiver, Handler handler) {
        // The flag-taking registerReceiver call with RECEIVER_EXPORTED is used only from API 33,
        // so older releases report false instead of registering.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return false;
        }
        if (AscomSupport.Api.getLevel(mContext) < 10) {
            return false;
        }
        final IntentFilter filter = new IntentFilter(ACTION_PROFILE_CHANGED);
        // Exported because the change broadcast comes from another app. The permission argument
        // drops broadcasts from senders that do not hold it. A null handler runs onReceive on the
        // main thread.
        mContext.registerReceiver(receiver, filter,
                PERMISSION_BROADCAST_PROFILE_CHANGED, handler, Context.RECEIVER_EXPORTED);
        return true;
    }

    /**
     * Unregisters a {@link ProfileChangeReceiver} that had previously been registered with this
     * class. It is safe to call this method with receiver references that were not previously
     * registered with this class; the class simply ignores them.
     *
     * @param receiver The receiver to unregister. Must not be null.
     */
    public void unregisterProfileReceiver(ProfileChangeReceiver receiver) {
        try {
            // Android throws IllegalArgumentException for a receiver that is not registered, which
            // is what lets repeated or stray calls pass quietly.
            mContext.unregisterReceiver(receiver);
        } catch (IllegalArgumentException ex) {
            // Receiver was not registered; ignore.
        }
    }

    /**
     * Method for retrieving the currently active profile in callback method
     * {@link ProfileReceiver#onGetProfile(Profile)}. If no profile is active, callback is
     * called with a null value.
     * <p/>
     * In order to get this method to return successfully, the client application must include the
     * following permission in its AndroidManifest.xml:
     * <pre>&lt;uses-permission android:name="com.ralvenex.myco.permission.BROADCAST_PROFILE_CHANGE"/&gt;</pre>
     * <p/>
     * This method requires Android 13 (API 33) and Ascom API level 10 or later.
     * The callback receives a null value if these conditions are not met.
     *
     * @param profileReceiver Receiver for the active Profile. May not be null.
     */
    public void getActiveProfile(ProfileReceiver profileReceiver) {
        getActiveProfile(profileReceiver, null);
    }

    /**
     * Method for retrieving the currently active profile in callback method
     * {@link ProfileReceiver#onGetProfile(Profile)}. If no profile is active, callback is
     * called with a null value.
     * <p/>
     * In order to get this method to return successfully, the client application must include the
     * following permission in its AndroidManifest.xml:
     * <pre>&lt;uses-permission android:name="com.ralvenex.myco.permission.BROADCAST_PROFILE_CHANGE"/&gt;</pre>
     * <p/>
     * This method requires Android 13 (API 33) and Ascom API level 10 or later.
     * The callback receives a null value if these conditions are not met.
     *
     * @param profileReceiver Receiver for the active Profile. May not be null.
     * @param handler         The handler on which the receiver should be invoked, or null if the
     *                        receiver should be invoked on the main thread.
     */
    public void getActiveProfile(ProfileReceiver profileReceiver, Handler handler) {
        final Intent request = new Intent(ACTION_GET_ACTIVE_PROFILE);
        // An explicit package means only the profile manager receives the request, and it must
        // also hold the permission passed to sendBroadcast.
        request.setPackage(PROFILE_MANAGER_PACKAGE);
        // If there is no handler, use the main thread.
        if (null == handler) handler = new Handler(Looper.getMainLooper());
        // It will operate normally on this device if these conditions are met...
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && AscomSupport.Api.getLevel(mContext) >= 10) {
            // When the profile manager receives an Intent with this extra, it will send the active
            // profile back to the application via the ResultReceiver instance. We construct the
            // ResultReceiver to use the passed handler, which means that the receiver callback
            // will occur on that thread.
            request.putExtra(EXTRA_ACTIVE_PROFILE_RESULT_RECEIVER,
                    new ActiveProfileResultReceiver(handler, profileReceiver));
            // The answer arrives later through the ResultReceiver. This method sets no timeout, so
            // if nothing in the target package handles the request the callback is not called from
            // here.
            mContext.sendBroadcast(request, PERMISSION_BROADCAST_PROFILE_CHANGED);
        }
        // Otherwise, this has the same effect as "no active profile, even if one may exist".
        else {
            // Posted rather than called directly, so the unsupported path is asynchronous and on
            // the handler's thread, just like the supported one.
            handler.post(() -> profileReceiver.onGetProfile(null));
        }
    }

    /**
     * Method is used to obtain an intent that may be sent to Ascom Applications when a profile
     * has been activated
     *
     * @param profile The profile that has been activated
     * @return An {@link Intent} instance that can be used to broadcast {@link Profile}
     * activation changes.
     */
    static Intent getProfileActivatedIntent(Profile profile) {
        return getProfileChangeIntent(profile, true);
    }

    /**
     * This method is used to obtain an intent that may be sent to Ascom Applications when a
     * profile has been deactivated.
     *
     * @param profile The profile that has been deactivated
     * @return An {@link Intent} instance that can be used to broadcast {@link Profile}
     * deactivation changes.
     */
    static Intent getProfileDeactivatedIntent(Profile profile) {
        return getProfileChangeIntent(profile, false);
    }

    /**
     * Delivers the currently active profile as the result of a
     * {@link #getActiveProfile(ProfileReceiver, Handler)} request.
     * <p/>
     * The request {@link Intent} carries a {@link ResultReceiver} as
     * {@link #EXTRA_ACTIVE_PROFILE_RESULT_RECEIVER}. The {@link android.os.Bundle} sent to it
     * contains the profile to be delivered to the client.
     *
     * @param request       Request object passed in.
     * @param activeProfile The currently active profile to deliver.
     *                      Null value means 'no active profile'.
     */
    void deliverActiveProfile(Intent request, Profile activeProfile) {
        // The typed getParcelableExtra overload exists only from API 33. A request without this
        // extra gets no answer and is only logged.
        final ResultReceiver resultReceiver = request.getParcelableExtra(
                EXTRA_ACTIVE_PROFILE_RESULT_RECEIVER, ResultReceiver.class);
        if (null != resultReceiver) {
            final Bundle bundle = new Bundle();
            // With no active profile the bundle stays empty and FAILURE is sent, which the client
            // side turns into onGetProfile(null).
            if (null != activeProfile) bundle.putParcelable(EXTRA_PROFILE, activeProfile);
            resultReceiver.send(null != activeProfile ? ActiveProfileResultReceiver.SUCCESS
                    : ActiveProfileResultReceiver.FAILURE, bundle);
        } else {
            Log.w(LOG_TAG, "No result receiver in request.");
        }
    }

    /**
     * method is used to obtain an intent that may be sent to Ascom Applications for
     * {@link Profile} changes, for when it is in either an activated or in a deactivated state.
     *
     * @param profile   The profile that been changed
     * @param activated True if the profile has been activated. False, otherwise.
     * @return An {@link Intent} instance that can be used to broadcast {@link Profile}
     * activation changes.
     */
    private static Intent getProfileChangeIntent(Profile profile, boolean activated) {
        Intent intent = new Intent(ACTION_PROFILE_CHANGED);
        // Lets the broadcast reach manifest receivers of apps that are installed but stopped, so
        // clients that are not running still see the change.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // The cast selects the Parcelable overload of putExtra, so receivers read the profile back
        // as a Parcelable under EXTRA_PROFILE.
        intent.putExtra(EXTRA_PROFILE, (Parcelable) profile);
        // For example, activated true stores 1 and false stores 0.
        intent.putExtra(EXTRA_PROFILE_STATE, activated ? 1 : 0);
        return intent;
    }

    /**
     * Profile receiver interface for the
     * {@link #getActiveProfile(ProfileReceiver, Handler)} method.
     */
    public interface ProfileReceiver {
        /**
         * ProfileReceiver method to be implemented by clients in order to receive the active profile
         * when using the {@link #getActiveProfile(ProfileReceiver, Handler)} method.
         *
         * @param profile Active profile.
         *                Null value means 'no active profile'.
         */
        void onGetProfile(Profile profile);
    }

    /**
     * Custom ResultReceiver used to send the active {@link Profile} instance back to client apps
     * that have called {@link #getActiveProfile(ProfileReceiver, Handler)}.
     */
    static final class ActiveProfileResultReceiver extends ResultReceiver {
        /**
         * ResultCode indicating that no active profile was delivered.
         */
        public static final int FAILURE = 0;
        /**
         * ResultCode indicating successfully obtained ActiveProfile.
         */
        public static final int SUCCESS = 1;
        private final ProfileReceiver mProfileReceiver;

        /**
         * getActiveProfile always passes a non-null handler, so onReceiveResult runs on the
         * caller's chosen thread rather than on a binder thread.
         */
        ActiveProfileResultReceiver(Handler handler, ProfileReceiver profileReceiver) {
            super(handler);
            mProfileReceiver = profileReceiver;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Exceptions thrown by the client callback are logged and not propagated.
            try {
                // FAILURE and unknown codes both produce null, so a client cannot tell "no active
                // profile" from an unexpected reply.
                if (FAILURE == resultCode) mProfileReceiver.onGetProfile(null);
                else if (SUCCESS == resultCode) {
                    // Register the correct classloader for the Parcelable Profile instance.
                    resultData.setClassLoader(Profile.class.getClassLoader());
                    // A SUCCESS bundle that lacks the profile also yields null here.
                    final Profile activeProfile = resultData.getParcelable(EXTRA_PROFILE,
                            Profile.class);
                    mProfileReceiver.onGetProfile(activeProfile);
                } else {
                    Log.w(LOG_TAG, "Received unknown result code: " + resultCode);
                    mProfileReceiver.onGetProfile(null);
                }
            } catch (Exception ex) {
                // Catching here keeps a throwing client callback from taking down the handler's
                // thread, which is often the main thread.
                Log.e(LOG_TAG, "Uncaught exception in ProfileReceiver", ex);
            }
        }
    }
}
