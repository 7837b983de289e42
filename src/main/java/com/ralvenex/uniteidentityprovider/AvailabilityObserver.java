/*
 * Forwards content change notifications to a callback together with freshly read availability
 * status. On each onChange it queries ContentProviderHelper with the stored Context and passes the
 * result to getAvailabilityStatus. The change is dispatched on the Handler given to the
 * constructor when one is supplied.
 */
package com.ralvenex.uniteidentityprovider;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

public class AvailabilityObserver extends ContentObserver {
    public AvailabilityObserver(Handler handler, AvailabilityCallbackInterface availabilityCallbackInterface, Context context) {
        super(handler);
        this.availabilityCallbackInterface = availabilityCallbackInterface;
        this.context = context;
    }

    private AvailabilityCallbackInterface availabilityCallbackInterface;
    private Context context;

    /**
     * Returning true makes changes notified by this same observer also reach onChange.
     */
    @Override
    public boolean deliverSelfNotifications() {
        return true;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Any failure while reading or delivering the status is logged and dropped, so an
        // exception never leaves onChange.
        try {
            Log.d(AvailabilityObserver.class.getSimpleName(), " Received onChange in AvailabilityObserver");
            availabilityCallbackInterface.getAvailabilityStatus(ContentProviderHelper.getUserAvailabilityStatusInformation(context));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(AvailabilityObserver.class.getSimpleName(), " Failed to get the user availability status information: " + e);
        }
    }
}
