package com.ralvenex.application.util;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.ralvenex.application.Trace;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Miscellaneous utility functions.
 */
public final class PlatformUtilities {

    /**
     * A backslash plus three octal digits, the first limited to 0-3. The largest match is \377 =
     * 255, so each match decodes to a single char.
     */
    private static final Pattern OCTAL_PATTERN = Pattern.compile("\\\\[0-3][0-7][0-7]");
    private static final int OCTAL_RADIX = 8;

    private PlatformUtilities() {
        // Private constructor
    }

    public static boolean isEmulator() {
        // "ranchu" and "goldfish" are the hardware names reported by the Android emulator.
        return Build.HARDWARE.contains("ranchu")
                || Build.HARDWARE.contains("goldfish");
    }

    /**
     * Safely unregister the given broadcast receiver. This method hides the IllegalArgumentException that may occur
     * if the given is not registered.
     *
     * @param context  the context to use for unregistration of the receiver.
     * @param receiver the receiver to unregister
     */
    public static void safelyUnregisterReceiver(final Context context, final BroadcastReceiver receiver) {
        // A null receiver is a no-op, so callers can pass a field that was never assigned. Calling
        // twice does not throw, since the second failure is swallowed.
        if (receiver == null) {
            return;
        }
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // Receiver not registered, ignore
        }
    }

    /**
     * Safely unbind the given service connection. This method hides the IllegalArgumentException that may occur if
     * the given service connection is not bound.
     *
     * @param context    the context to use for unbinding the service.
     * @param connection the connection to unbind.
     */
    public static void safelyUnbindService(final Context context, final ServiceConnection connection) {
        if (connection == null) {
            return;
        }
        try {
            context.unbindService(connection);
        } catch (IllegalArgumentException e) {
            // Service not registered, ignore
        }
    }

    /**
     * Protect from launching an activity with an intent that would cause an application crash.
     *
     * @param context   Context
     * @param intent    Activity intent
     * @return true if the intent can be safely used to launch an activity
     */
    public static boolean isActivityIntentSafe(final Context context, final Intent intent) {
        boolean result = false;
        // A null context or intent gives false instead of throwing.
        if (context != null && intent != null) {
            final PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
            final int resolvingActivities = activities.size();
            result = resolvingActivities > 0;
        }
        return result;
    }

    /**
     * Protect from establishing a connection to a service with an intent that would cause an application crash.
     *
     * @param context   The context.
     * @param intent    The service intent
     * @return true if the intent can be safely used to connect to a service
     */
    public static boolean isServiceIntentSafe(final Context context, final Intent intent) {
        boolean result = false;
        if (context != null && intent != null) {
            // Works on a copy, so the caller's intent keeps its component. An explicit component
            // becomes a package restriction, so the lookup matches services in that package by the
            // intent's other fields, not by class name.
            final Intent safeIntent = new Intent(intent);
            final ComponentName component = intent.getComponent();
            if (component != null) {
                safeIntent.setPackage(component.getPackageName());
                safeIntent.setComponent(null);
            }

            final PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> activities = packageManager.queryIntentServices(safeIntent, 0);
            result = activities != null && activities.size() > 0;
        }
        return result;
    }

    /**
     * Replaces all octal sequences in the given CharSequence with their string representation
     *
     * @param sequence  A {@link CharSequence}.
     * @return  The converted {@link CharSequence}.
     */
    public static CharSequence demangleOctalSequences(final CharSequence sequence) {
        // Replace all characters that are given as octal values
        Matcher matcher = OCTAL_PATTERN.matcher(sequence);
        // StringBuffer because this Matcher.appendReplacement overload takes that type. With no
        // matches, the result is a copy of the input.
        StringBuffer buffer = new StringBuffer();
        while (matcher.find()) {
            // Drops the leading backslash so only the three digits are parsed in radix 8.
            String octal = matcher.group().substring(1);
            try {
                // quoteReplacement is needed because a decoded character can be '$' (\044) or '\'
                // (\134), which appendReplacement would otherwise treat as a group reference or
                // escape. Example: "\101B" becomes "AB".
                matcher.appendReplacement(buffer,
                        Matcher.quoteReplacement(String.valueOf((char)Integer.parseInt(octal, OCTAL_RADIX))));
            } catch (NumberFormatException e) {
                Trace.exception(e, "Failed to parse int from octal sequence: %s", octal);
            }
        }
        try {
            matcher.appendTail(buffer);
        } catch (IllegalStateException e) {
            // If something goes wrong reverse all changes
            return sequence;
        }
        return buffer;
    }
}
