/*
 * Turns broadcasts from the login app into notifications for this app. A sync-alerts action only
 * requests an alert sync and returns. Any other intent has its JSON message details rewritten into
 * an intent with "type" and "message" extras, which Notification.Builder parses into a
 * notification with origin "Socket". System errors are saved, an availability status triggers a
 * check for system errors, and alerts that arrived over DECT get origin "Dect" before the
 * notification is sent. Any exception is caught and logged, so a bad broadcast never escapes
 * onReceive.
 */
package com.ralvenex.unite.axess.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvenex.unite.am.AxessManagementListenableWorker;
import com.ralvenex.unite.capability.Notification;
import com.ralvenex.uniteascomlogger.UniteAscomLogger;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class NotificationsBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = NotificationsBroadcastReceiver.class.toString();


    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            // The action is compared ignoring case, and a match returns early, so the
            // message-details parsing below never runs for a sync request.
            if (intent != null && intent.getAction().equalsIgnoreCase("com.ralvenex.unitecommonservicesapp.sync_alerts")) {
                AxessManagementListenableWorker.requestSyncAlerts(context, false, 0);
                UniteAscomLogger.d("Sync alerts broadcast received from Ascom Login due to the no alerts when docked parameter being enabled.");
                return;
            }

            // This throws if the message-details extra is not a JSON object with an integer "T"
            // and an object "D"; the exception is handled by the catch below.
            Intent convertedIntent = handleIncomingIntentFromLoginApp(intent);

            Notification.Builder notificationBuilder = new Notification.Builder().parse(convertedIntent)
                    .setOrigin("Socket");
            // build can return null, and the null check below then skips saving, logging and
            // sending.
            Notification notification = notificationBuilder.build();

            if (notification != null) {
                if (notification.getType() == Notification.Type.SYSTEM_ERROR) {
                    // Saving goes through the builder, not the built notification, so the builder
                    // stays in use after build.
                    notificationBuilder.saveNewSystemErrors(context);
                } else if (notification.getType() == Notification.Type.AVAILABILITY_STATUS) {
                    notificationBuilder.checkForSystemErrors(context);
                }

                UniteAscomLogger.d(TAG, "Notification with type " + notification.getType() + " and message " + notification.getMessage() + " received");

                // The DECT flag is read from the original intent, because the converted intent
                // carries only the type and message extras.
                if (intent.getBooleanExtra("com.ralvenex.unitecommonservicesapp.is_message_received_through_dect", false)) {
                    // Only alerts and alert acknowledgements are relabelled; every other type
                    // keeps origin "Socket" even when it came over DECT.
                    if (notification.getType() == Notification.Type.ALERT_NOTIFICATION || notification.getType() == Notification.Type.ALERT_RESPONSE_ACKNOWLEDGEMENT) {
                        notification.setOrigin("Dect");
                    }
                }

                notification.send(context);
            }

        } catch (Exception e) {
            e.printStackTrace();
            UniteAscomLogger.e("Exception occurred in NotificationsBroadcastReceiver when trying to start SupervisionManagementService with message " + e.getMessage());
        }
    }

    Intent handleIncomingIntentFromLoginApp(Intent intent) {
        // The message details from the login app are JSON with the type in "T" and the payload in "D";
        // they are converted into an intent with "type" and "message" extras.

        JsonObject jsonObject = (JsonObject) new JsonParser().parse(intent.getStringExtra("com.ralvenex.unitecommonservicesapp.message_details"));

        // For example, details {"T":3,"D":{"a":1}} give a "type" extra of 3 and a "message" extra
        // of the string {"a":1}.
        int rptParamValue = jsonObject.get("T").getAsInt();
        JsonObject messageDetails = jsonObject.get("D").getAsJsonObject();

        Intent convertedIntent = new Intent();
        convertedIntent.putExtra("type", rptParamValue);
        convertedIntent.putExtra("message", messageDetails.toString());
        return convertedIntent;
    }

}
