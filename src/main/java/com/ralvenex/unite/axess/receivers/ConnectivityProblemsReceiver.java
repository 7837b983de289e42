/*
 * Turns four connectivity broadcasts into fixed numeric codes that it sends to the medic overlay
 * service; it ignores any other action. Any exception thrown inside onReceive, including one from
 * starting that service, is caught and logged instead of escaping the receiver.
 */
package com.ralvenex.unite.axess.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvenex.services.MedicOverlayService;
import com.ralvenex.unite.utilities.MyLog;
import com.ralvenex.uniteascomlogger.UniteAscomLogger;

/**
 * BroadcastReceiver for the connectivity broadcasts from the UniteCommonServices App.
 */
public class ConnectivityProblemsReceiver extends BroadcastReceiver {

  /**
   * Public no-argument constructor so the system can instantiate the receiver.
   */
  public ConnectivityProblemsReceiver() {
    // required constructor
  }

  @Override
  public void onReceive(Context context, Intent i) {
    try {
    final String intentAction = i.getAction();
    MyLog.d(ConnectivityProblemsReceiver.class.getSimpleName(), "Received connectivity broadcast with action: " + intentAction);
      // Each known action maps to one fixed code, and an unmatched action sends nothing.
      if("com.ralvenex.unitecommonservicesapp.no_socket_connectivity".equals(intentAction)) {
        MedicOverlayService.sendNotificationToMedicOverlayService(context, 2);
      } else if("com.ralvenex.unitecommonservicesapp.no_connectivity".equals(intentAction)) {
        MedicOverlayService.sendNotificationToMedicOverlayService(context, 1);
      } else if("com.ralvenex.unitecommonservicesapp.only_dect_connectivity".equals(intentAction)) {
        MedicOverlayService.sendNotificationToMedicOverlayService(context, 256);
      } else if("com.ralvenex.unitecommonservicesapp.socket_connectivity_active".equals(intentAction)) {
        MedicOverlayService.sendNotificationToMedicOverlayService(context, 0);
      }
    } catch (Exception e) {
      UniteAscomLogger.e(
          "Exception occurred when trying to start MedicOverlayService with message "
              + e.getMessage());
    }
  }
}
