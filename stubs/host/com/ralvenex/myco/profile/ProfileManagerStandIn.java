/*
 * Stand-in for the handset's profile manager (com.ralvenex.myco.settings): keeps the active profile,
 * answers active-profile requests with it and broadcasts each change of it.
 */
package com.ralvenex.myco.profile;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralvenex.myco.HandsetServices;

public final class ProfileManagerStandIn {

    private static Profile sActive;

    private ProfileManagerStandIn() { }

    public static void install(Application app) {
        sActive = null;
        HandsetServices.installPackage(app, "com.ralvenex.myco.settings");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                new ProfileSubscriptionManager(context).deliverActiveProfile(intent, sActive);
            }
        }, new IntentFilter(ProfileSubscriptionManager.ACTION_GET_ACTIVE_PROFILE),
                ProfileSubscriptionManager.PERMISSION_BROADCAST_PROFILE_CHANGED, null, Context.RECEIVER_EXPORTED);
    }

    /** Makes the profile the active one (null: none), broadcasting the deactivation and activation. */
    public static void activate(Context context, Profile profile) {
        if (sActive != null) send(context, ProfileSubscriptionManager.getProfileDeactivatedIntent(sActive));
        sActive = profile;
        if (profile != null) send(context, ProfileSubscriptionManager.getProfileActivatedIntent(profile));
    }

    private static void send(Context context, Intent intent) {
        context.sendBroadcast(intent, ProfileSubscriptionManager.PERMISSION_BROADCAST_PROFILE_CHANGED);
    }
}
