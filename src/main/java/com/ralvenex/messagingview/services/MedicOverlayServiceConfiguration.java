/*
 * Holds the settings the overlay service reads, with setters that return this for chaining and
 * package-private getters. The public constructor fills MedicView defaults. The package-private
 * one sets only the context-free defaults and leaves the notification handler, component package
 * and activity class, and alert handler delegate null. Most setters refuse null with an error
 * trace and keep the old value. The allowed-to-act configuration, alert handler delegate and lock
 * screen notifier setters store null as given. The lock screen notifier and the overlay alert
 * preference are resolved on each getter call, not stored at construction.
 */
package com.ralvenex.messagingview.services;

import android.content.Context;
import android.preference.PreferenceManager;

import com.ralvenex.application.Trace;
import com.ralvenex.medicviewlib.MedicViewIntents;
import com.ralvenex.messagemgr.ComponentResolver;
import com.ralvenex.messagemgr.MycoMessageMgrResolver;
import com.ralvenex.messagingview.AllowedToActConfiguration;
import com.ralvenex.messagingview.DefaultAlertHandlerDelegate;
import com.ralvenex.messagingview.DefaultAllowedToActConfiguration;
import com.ralvenex.messagingview.DefaultNotificationPriorityConfiguration;
import com.ralvenex.messagingview.NotificationBar;
import com.ralvenex.messagingview.NotificationPriorityConfiguration;
import com.ralvenex.messagingview.ProblemNbNotificationConfiguration;
import com.ralvenex.messagingview.interfaces.INotificationHandler;
import com.ralvenex.messagingview.servicedecorator.DefaultServiceDecoratorFactory;
import com.ralvenex.messagingview.servicedecorator.ServiceDecoratorFactory;
import com.ralvenex.messagingview.utils.AlertHandlerDelegate;
import com.ralvenex.messagingview.utils.LockScreenStateNotifier;

/**
 * Contains configuration parameters used mainly in MedicOverlayService.
 */
public final class MedicOverlayServiceConfiguration {
    private INotificationHandler mNotificationHandler;
    private String mComponentPackage;
    private String mComponentClassActivity;
    private ProblemNbNotificationConfiguration mProblemNbNotificationConfiguration;
    /**
     * Final, and set to the same shared resolver instance by both constructors, so no setter can
     * change it.
     */
    private final ComponentResolver mMessageMgrComponentResolver;
    private AllowedToActConfiguration mAllowedToActConfiguration;
    private NotificationPriorityConfiguration mNotificationPriorityConfiguration;
    private ServiceDecoratorFactory mServiceDecoratorFactory;
    private AlertHandlerDelegate mAlertHandlerDelegate;
    private NotificationBar.OverlayNotificationVisibilityListener mOverlayNotificationVisibilityListener;
    private LockScreenStateNotifier mLockScreenStateNotifier;
    /**
     * Both constructors default this to true.
     */
    private boolean mShowConversationAsHeadsUp;

    // By default, use MedicView related stuff. Can be changed through the setters.
    public MedicOverlayServiceConfiguration(Context context) {
        mNotificationHandler = new MedicViewNotificationHandler(context);
        mComponentPackage = MedicViewIntents.getComponentPackage();
        mComponentClassActivity = MedicViewIntents.getActivityComponentClassName();
        // The chained call's result is stored directly, so setLimitedUniteAcess is used as a
        // fluent setter here.
        mProblemNbNotificationConfiguration = new ProblemNbNotificationConfiguration().setLimitedUniteAcess(false);
        mNotificationPriorityConfiguration = new DefaultNotificationPriorityConfiguration();
        mAllowedToActConfiguration = new DefaultAllowedToActConfiguration();
        mAlertHandlerDelegate = new DefaultAlertHandlerDelegate();
        mMessageMgrComponentResolver = MycoMessageMgrResolver.getInstance();
        mServiceDecoratorFactory = new DefaultServiceDecoratorFactory();
        mShowConversationAsHeadsUp = true;
    }

    /**
     * This constructor needs no Context. Anything that reads the handler, component names or alert
     * delegate must set them first, or it gets null.
     */
    MedicOverlayServiceConfiguration() {
        mAllowedToActConfiguration = new DefaultAllowedToActConfiguration();
        mMessageMgrComponentResolver = MycoMessageMgrResolver.getInstance();
        mNotificationPriorityConfiguration = new DefaultNotificationPriorityConfiguration();
        mProblemNbNotificationConfiguration = new ProblemNbNotificationConfiguration().setLimitedUniteAcess(false);
        mServiceDecoratorFactory = new DefaultServiceDecoratorFactory();
        mShowConversationAsHeadsUp = true;
    }

    public MedicOverlayServiceConfiguration setNotificationHandler(INotificationHandler aNotificationHandler) {
        // A null argument is logged and ignored, and this still returns the instance so a chain
        // keeps going.
        if (aNotificationHandler == null) {
            Trace.error("MedicOverlayServiceConfiguration: setNotificationHandler aNotificationHandler passed null");
            return this;
        }
        mNotificationHandler = aNotificationHandler;
        return this;
    }

    INotificationHandler getNotificationHandler() {
        return mNotificationHandler;
    }

    public MedicOverlayServiceConfiguration setComponentPackage(String aComponentPackage) {
        // The same null rule applies as for the notification handler: log, keep the previous
        // value, return this.
        if (aComponentPackage == null) {
            Trace.error("MedicOverlayServiceConfiguration: setComponentPackage aComponentPackage passed null");
            return this;
        }
        mComponentPackage = aComponentPackage;
        return this;
    }
    String getComponentPackage() {
        return mComponentPackage;
    }

    public MedicOverlayServiceConfiguration setComponentClassActivity(String aComponentClassActivity) {
        if (aComponentClassActivity == null) {
            Trace.error("MedicOverlayServiceConfiguration: setComponentClassActivity aComponentClassActivity passed null");
            return this;
        }
        mComponentClassActivity = aComponentClassActivity;
        return this;
    }
    String getComponentClassActivity() {
        return mComponentClassActivity;
    }

    public MedicOverlayServiceConfiguration setProblemNbNotificationConfiguration(ProblemNbNotificationConfiguration aProblemNbNotificationConfiguration) {
        if (aProblemNbNotificationConfiguration == null) {
            Trace.error("MedicOverlayServiceConfiguration: setProblemNbNotificationConfiguration ProblemNbNotificationConfiguration passed null");
            return this;
        }
        mProblemNbNotificationConfiguration = aProblemNbNotificationConfiguration;
        return this;
    }
    ProblemNbNotificationConfiguration getProblemNbNotificationConfiguration() {
        return mProblemNbNotificationConfiguration;
    }

    public MedicOverlayServiceConfiguration setNotificationPriorityConfiguration(NotificationPriorityConfiguration aNotificationPriorityConfiguration) {
        if (aNotificationPriorityConfiguration == null) {
            Trace.error("MedicOverlayServiceConfiguration: setNotificationPriorityConfiguration NotificationPriorityConfiguration passed null");
            return this;
        }
        mNotificationPriorityConfiguration = aNotificationPriorityConfiguration;
        return this;
    }

    NotificationPriorityConfiguration getNotificationPriorityConfiguration() {
        return mNotificationPriorityConfiguration;
    }

    public MedicOverlayServiceConfiguration setAllowedToActConfiguration(AllowedToActConfiguration aAllowedToActConfiguration) {
        // There is no null check here, so null replaces the default.
        mAllowedToActConfiguration = aAllowedToActConfiguration;
        return this;
    }

    AllowedToActConfiguration getAllowedToActConfiguration() {
        return mAllowedToActConfiguration;
    }

    public MedicOverlayServiceConfiguration setServiceDecoratorFactory(final ServiceDecoratorFactory aServiceDecoratorFactory) {
        if (aServiceDecoratorFactory == null) {
            Trace.error("MedicOverlayServiceConfiguration: setServiceDecoratorFactory aServiceDecoratorFactory passed null");
            return this;
        }
        mServiceDecoratorFactory = aServiceDecoratorFactory;
        return this;
    }

    ServiceDecoratorFactory getServiceDecoratorFactory() {
        return mServiceDecoratorFactory;
    }

    public MedicOverlayServiceConfiguration setAlertHandlerDelegate(final AlertHandlerDelegate aAlertHandlerDelegate) {
        // There is no null check, so null is stored; the public constructor's default is lost.
        mAlertHandlerDelegate = aAlertHandlerDelegate;
        return this;
    }

    NotificationBar.OverlayNotificationVisibilityListener getOverlayNotificationVisibilityListener() {
        return mOverlayNotificationVisibilityListener;
    }

    AlertHandlerDelegate getAlertHandlerDelegate() {
        return mAlertHandlerDelegate;
    }

    /**
     * Use to inject a LockScreenStateNotifier. If not set, a new default notifier will be used.
     * @param aNotifier the notifier to use
     * @return this instance for chaining
     */
    public MedicOverlayServiceConfiguration setLockScreenStateNotifier(final LockScreenStateNotifier aNotifier) {
        mLockScreenStateNotifier = aNotifier;
        return this;
    }

    /**
     * Returns a LockScreenStateNotifier. If none was previously set, returns
     * a new default notifier.
     * @return a LockScreenStateNotifier, either a default one or the one provided
     *         via setLockScreenStateNotifier()
     */
    public LockScreenStateNotifier getLockScreenStateNotifier() {
        // When none was injected, each call builds a new notifier, so two calls return two
        // separate objects. A caller needing one shared notifier should inject it or keep the
        // first result.
        return mLockScreenStateNotifier != null ? mLockScreenStateNotifier : new LockScreenStateNotifier();
    }

    /**
     * Use to set whether conversations shall be shown as heads-ups or not.
     *
     * @param aShowConversationAsHeadsUp True to show conversations as heads-ups
     *
     * @return This instance for chaining
     */
    public MedicOverlayServiceConfiguration setShowConversationAsHeadsUp(final boolean aShowConversationAsHeadsUp) {
        mShowConversationAsHeadsUp = aShowConversationAsHeadsUp;
        return this;
    }

    /**
     * Returns whether the conversation shall be shown as heads-up.
     *
     * @return True if the conversation shall be shown as heads-up
     */
    boolean shouldConversationBeShownAsHeadsup() {
        return mShowConversationAsHeadsUp;
    }

    /**
     * Returns whether the alert shall be shown in all screens with an overlay or banner, or only in current screen with a banner
     *
     * @param context context to access settings
     *
     * @return true if alert shall be displayed as overlay
     */

    boolean showAlertAsOverlay(Context context) {
        // Reads the default shared preferences on every call, with true when the key is absent, so
        // a changed preference takes effect on the next call.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("com.ralvenex.unite.axess.alert_display_overlay", true);
    }
}
