package com.ralvenex.myco.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

/**
 * BroadcastReceiver that receives profile updates. Each of the callbacks of this class represent
 * individual settings or actions associated with the corresponding profile. All callbacks must be
 * implemented.
 */
public abstract class ProfileChangeReceiver extends BroadcastReceiver {
    private Context mContext;
    private Profile mProfile;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other broadcast action is logged and dropped before the profile is read.
        if (!"com.ralvenex.myco.profile.action.PROFILE_CHANGED".equals(intent.getAction())) {
            Log.w("Profile", "Received unknown broadcast action: " + intent.getAction());
            return;
        }
        // getParcelableExtra(String, Class) exists from API 33, so older platforms ignore the
        // broadcast entirely.
        if (Build.VERSION.SDK_INT < 33) {
            Log.w("Profile", "Profiles are not supported.");
            return;
        }
        mProfile = intent.getParcelableExtra("profile", Profile.class);
        if (mProfile == null) {
            Log.w("Profile", "No profile attached to broadcast. Ignoring.");
            return;
        }
        // The context and profile are held only while the callbacks run and are cleared
        // afterwards. That is why getContext and getProfile throw outside a broadcast.
        mContext = context;
        // 1 activates and 0 deactivates. A missing extra reads as -1 and is only logged.
        int state = intent.getIntExtra("state", -1);
        switch (state) {
            case 1:
                onActivateProfile(mProfile);
                break;
            case 0:
                onDeactivateProfile(mProfile);
                break;
            default:
                Log.w("Profile", "Unknown profile state: " + state);
                break;
        }
        mProfile = null;
        mContext = null;
    }

    /**
     * Gets the current context.
     *
     * @return The current context.
     * @throws IllegalStateException If this method is called outside of a broadcast.
     */
    protected Context getContext() {
        if (mContext == null) {
            throw new IllegalStateException("Context is only available during a broadcast.");
        }
        return mContext;
    }

    /**
     * Gets the profile given with the broadcast.
     * @return The profile.
     * @throws IllegalStateException If this method is called outside of a broadcast.
     */
    protected Profile getProfile() {
        if (mProfile == null) {
            throw new IllegalStateException("Profile is only available during a broadcast.");
        }
        return mProfile;
    }

    /**
     * Called whenever a profile is activated.
     *
     * @param profile The profile to activate.
     */
    protected void onActivateProfile(Profile profile) {
        // Actions run before settings are applied. Each callback is wrapped so that a failing item
        // is logged and the remaining items still run.
        profile.getActivateActions().forEach(a -> {
            try {
                onPerformAction(a);
            } catch (Exception e) {
                Log.e("Profile", "Uncaught exception in onPreformAction", e);
            }
        });
        profile.getSettings().forEach(s -> {
            try {
                onApplySetting(s);
            } catch (Exception e) {
                Log.e("Profile", "Uncaught exception in onApplySetting", e);
            }
        });
    }

    /**
     * Called whenever a profile is deactivated.
     *
     * @param profile The profile to deactivate.
     */
    protected void onDeactivateProfile(Profile profile) {
        // Deactivation reverses the activation order: settings are cleared first, then the
        // deactivate actions run.
        profile.getSettings().forEach(s -> {
            try {
                onClearSetting(s);
            } catch (Exception e) {
                Log.e("Profile", "Uncaught exception in onClearSetting", e);
            }
        });
        profile.getDeactivateActions().forEach(a -> {
            try {
                onPerformAction(a);
            } catch (Exception e) {
                Log.e("Profile", "Uncaught exception in onPerformAction", e);
            }
        });
    }

    /**
     * Called whenever a profile is being activated. A profile setting represents a single
     * configuration item that the application should apply immediately.
     *
     * @param setting The setting to apply.
     */
    public abstract void onApplySetting(ProfileSetting setting);

    /**
     * Called whenever a profile setting should be cleared to a default value. This occurs when
     * a profile is deactivated in order to step back to a baseline configuration.
     *
     * @param setting The setting to clear.
     */
    public abstract void onClearSetting(ProfileSetting setting);

    /**
     * Called whenever a profile action should be performed. An action represents something
     * that should occur in real-time. This could mean changing a configuration setting, requesting
     * some amount of data, or something like logging out.
     *
     * @param action The action to perform.
     */
    public abstract void onPerformAction(ProfileAction action);
}
