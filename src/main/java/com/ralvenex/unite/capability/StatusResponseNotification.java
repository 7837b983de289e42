/*
 * Builds a STATUS_RESPONSE notification whose message is JSON text holding the device id and
 * battery level under the keys that the Builder reads back.
 */
package com.ralvenex.unite.capability;

import java.util.Locale;

/**
 * Class representing status response to a status request notification. 
 */
public class StatusResponseNotification extends Notification {

    public static final String KEY_DEVICE_ID = "DeviceId";
    public static final String KEY_BATTERY = "Battery";
    private final String mDeviceId;
    private final int mBattery;
    /**
     * Both values are quoted, so device "a1" with battery 80 gives
     * {"DeviceId":"a1","Battery":"80"}.
     */
    private static final String TO_JSON = "{\"%s\":\"%s\",\"%s\":\"%s\"}";

    private static final String LOG_TAG = StatusResponseNotification.class.getSimpleName();


    public StatusResponseNotification(String deviceId, int battery, String origin) {
        mDeviceId = deviceId;
        mBattery = battery;
        setType(Type.STATUS_RESPONSE);
        setMessage(toJson());
        setOrigin(origin);
    }

    public String getDeviceId() {
        return mDeviceId;
    }
    
    public int getBattery() {
        return mBattery;
    }
    
    private String toJson() {
        return String.format(Locale.US, TO_JSON, KEY_DEVICE_ID, mDeviceId, KEY_BATTERY, mBattery);
    }
    
}
