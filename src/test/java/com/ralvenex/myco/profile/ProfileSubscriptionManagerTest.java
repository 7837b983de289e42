/*
 * Registers a ProfileChangeReceiver, activates two profiles in turn through ProfileManagerStandIn,
 * and then asks for the active profile. After the main looper idles, heard shows the first
 * profile's setting applied, then cleared when the second profile activates, then the second
 * profile's setting applied, and the active profile last.
 */
package com.ralvenex.myco.profile;

import android.app.Application;
import android.os.Looper;

import com.ralvenex.myco.HandsetServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileSubscriptionManagerTest {

    @Test
    public void activeProfileAndItsChangesReachTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        HandsetServices.install(app);
        List<Object> heard = new ArrayList<>();
        ProfileSubscriptionManager manager = new ProfileSubscriptionManager(app);
        // Registration has to succeed before any activation, or the receiver hears nothing.
        assertTrue(manager.registerProfileReceiver(new ProfileChangeReceiver() {
            public void onApplySetting(ProfileSetting setting) { heard.add("apply " + setting.getKey()); }
            public void onClearSetting(ProfileSetting setting) { heard.add("clear " + setting.getKey()); }
            public void onPerformAction(ProfileAction action) { }
        }));
        // Silent sets only VOLUME and Meeting sets only PRESENCE, so each apply or clear entry can
        // be traced to one profile.
        Profile silent = new Profile.Builder("Silent").addSetting(ProfileSetting.Key.VOLUME, ProfileData.Volume.SILENT).build();
        Profile meeting = new Profile.Builder("Meeting").addSetting(ProfileSetting.Key.PRESENCE, ProfileData.Presence.BUSY).build();

        ProfileManagerStandIn.activate(app, silent);
        ProfileManagerStandIn.activate(app, meeting);
        // The active profile is appended to heard as the Profile object itself, after all queued
        // setting callbacks.
        manager.getActiveProfile(heard::add);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("apply volume", "clear volume", "apply presence", meeting), heard);
    }
}
