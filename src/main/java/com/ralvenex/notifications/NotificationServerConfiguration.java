/*
 * Collects the optional collaborators and flags that NotificationServerFactory.createServer
 * receives. Each setter stores its argument and returns this, so calls can be chained. Each object
 * field has a has* method that only tests for null, which lets the consumer skip whatever was
 * never supplied. Nothing is validated: passing null clears a field, and a later call to the same
 * setter overwrites the earlier value.
 */
package com.ralvenex.notifications;

import com.ralvenex.notifications.bar.NotificationBar;
import com.ralvenex.notifications.config.AlarmController;
import com.ralvenex.notifications.config.GetResourcesDelegate;
import com.ralvenex.notifications.config.NotificationParameters;
import com.ralvenex.notifications.display.DisplayStatusReader;
import com.ralvenex.notifications.display.NotificationDisplay;
import com.ralvenex.notifications.lights.NotificationLed;
import com.ralvenex.notifications.phone.CallSetupHandler;
import com.ralvenex.notifications.phone.PhoneStatusReader;
import com.ralvenex.phonecallmgr.PhoneCallMgrResolver;

public class NotificationServerConfiguration
{
    /**
     * Object fields start as null, so each has* check is false until the matching setter runs.
     */
    private NotificationParameters            mParameters;
    private NotificationServer.IntentDelegate mIntentDelegate;
    private AlarmController                   mAlarmController;
    /**
     * Unlike the other fields this one has no m prefix. The getter getResourcesDelegate() shares
     * its name, which Java allows because fields and methods live in separate namespaces.
     */
    private GetResourcesDelegate getResourcesDelegate;

    private NotificationDisplay               mNotificationDisplay;
    private NotificationLed                   mNotificationLed;
    private DisplayStatusReader               mFrontDisplayStatusReader;
    /**
     * Defaults to true and stays true unless setNeedToObserveDatabaseChanges(false) is called. The
     * two booleans have no has* check because they always hold a value.
     */
    private boolean                           mNeedToObserveDatabaseChanges = true;
    /**
     * Stays false until setAlertListInitialized(true) is called.
     */
    private boolean                           mIsAlertListInitialized       = false;
    private CallSetupHandler                  mCallSetupHandler;
    private PhoneStatusReader                 mPhoneStatusReader;
    private PhoneCallMgrResolver              mPhoneCallMgrResolver;
    private NotificationBar mNotificationBar;

    /**
     * Example chain: createConfiguration().setParameters(p).setNotificationLed(led) makes
     * hasParameters() and hasNotificationLed() true and leaves every other has* false.
     */
    public NotificationServerConfiguration setParameters(NotificationParameters params)
    {
        mParameters = params;
        return this;
    }

    public NotificationServerConfiguration setIntentDelegate(NotificationServer.IntentDelegate intentDelegate)
    {
        mIntentDelegate = intentDelegate;
        return this;
    }

    public NotificationServerConfiguration setAlarmController(AlarmController alarmController)
    {
        mAlarmController = alarmController;
        return this;
    }

    public NotificationServerConfiguration setNotificationDisplay(NotificationDisplay notificationDisplay)
    {
        mNotificationDisplay = notificationDisplay;
        return this;
    }

    public NotificationServerConfiguration setNotificationLed(NotificationLed notificationLed)
    {
        mNotificationLed = notificationLed;
        return this;
    }

    public NotificationServerConfiguration setNotificationBar(NotificationBar notificationBar)
    {
        mNotificationBar = notificationBar;
        return this;
    }

    public NotificationServerConfiguration setFrontDisplayStatusReader(DisplayStatusReader frontDisplayStatusReader)
    {
        mFrontDisplayStatusReader = frontDisplayStatusReader;
        return this;
    }

    public NotificationServerConfiguration setNeedToObserveDatabaseChanges(boolean needToObserveDatabaseChanges)
    {
        mNeedToObserveDatabaseChanges = needToObserveDatabaseChanges;
        return this;
    }

    public NotificationServerConfiguration setCallSetupHandler(CallSetupHandler callSetupHandler)
    {
        mCallSetupHandler = callSetupHandler;
        return this;
    }

    public NotificationServerConfiguration setPhoneStatusReader(PhoneStatusReader phoneStatusReader)
    {
        mPhoneStatusReader = phoneStatusReader;
        return this;
    }

    public NotificationServerConfiguration setPhoneCallMgrResolver(PhoneCallMgrResolver phoneCallMgrResolver)
    {
        mPhoneCallMgrResolver = phoneCallMgrResolver;
        return this;
    }

    public NotificationServerConfiguration setAlertListInitialized(boolean alertListInitialized)
    {
        mIsAlertListInitialized = alertListInitialized;
        return this;
    }


    /**
     * has* and get* come in pairs; calling a get* method without first checking its has* method
     * may return null.
     */
    public boolean hasParameters()
    {
        return (mParameters != null);
    }

    public NotificationParameters getParameters()
    {
        return mParameters;
    }

    public NotificationServerConfiguration setResourcesDelegate(GetResourcesDelegate getResourcesDelegate)
    {
        // The this. prefix is needed because the parameter has the same name as the field.
        this.getResourcesDelegate = getResourcesDelegate;
        return this;
    }

    public boolean hasIntentDelegate()
    {
        return (mIntentDelegate != null);
    }

    public boolean hasResourcesDelegate()
    {
        return (getResourcesDelegate != null);
    }



    public NotificationServer.IntentDelegate getIntentDelegate()
    {
        return mIntentDelegate;
    }

    public GetResourcesDelegate getResourcesDelegate()
    {
        return getResourcesDelegate;
    }

    public boolean hasAlarmController()
    {
        return (mAlarmController != null);
    }

    public AlarmController getAlarmController()
    {
        return mAlarmController;
    }

    /**
     * A false result means either that no display was supplied or that null was passed to
     * setNotificationDisplay.
     */
    public boolean hasNotificationDisplay()
    {
        return (mNotificationDisplay != null);
    }

    public NotificationDisplay getNotificationDisplay()
    {
        return mNotificationDisplay;
    }

    public boolean hasNotificationLed()
    {
        return (mNotificationLed != null);
    }

    public NotificationLed getNotificationLed()
    {
        return mNotificationLed;
    }

    public boolean hasNotificationBar()
    {
        return mNotificationBar != null;
    }

    public NotificationBar getNotificationBar()
    {
        return mNotificationBar;
    }

    public boolean hasFrontDisplayStatusReader()
    {
        return (mFrontDisplayStatusReader != null);
    }

    public DisplayStatusReader getFrontDisplayStatusReader()
    {
        return mFrontDisplayStatusReader;
    }

    public boolean needToObserveDatabaseChanges()
    {
        return mNeedToObserveDatabaseChanges;
    }

    public boolean isAlertListInitialized()
    {
        return mIsAlertListInitialized;
    }

    public boolean hasCallSetupHandler()
    {
        return (mCallSetupHandler != null);
    }

    public CallSetupHandler getCallSetupHandler()
    {
        return mCallSetupHandler;
    }

    public boolean hasPhoneStatusReader()
    {
        return (mPhoneStatusReader != null);
    }

    public PhoneStatusReader getPhoneStatusReader()
    {
        return mPhoneStatusReader;
    }

    /**
     * Like every other has* method here, this only checks for null and does not inspect the
     * resolver itself.
     */
    public boolean hasPhoneCallMgrResolver()
    {
        return (mPhoneCallMgrResolver != null);
    }

    public PhoneCallMgrResolver getPhoneCallMgrResolver()
    {
        return mPhoneCallMgrResolver;
    }
}
