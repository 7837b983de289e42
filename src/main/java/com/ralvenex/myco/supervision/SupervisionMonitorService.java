package com.ralvenex.myco.supervision;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;

/**
 * A base class for Services that provide supervision support using a {@link SupervisionMonitorHandler}
 *
 * Creates a specific {@link SupervisionListener} based on the application's meta-data
 * setting with key {@link #SUPERVISION_LISTENER_KEY} whose value defines the fully-qualified name
 * of the SupervisionListener inheriting class to be instantiated.
 *
 * EXAMPLE:
 * <pre>
        <service android:name="com.my_company.demo.SupervisionMonitorService"
            android:exported="true">
            <meta-data android:name="com.ralvenex.myco.supervision.SUPERVISION_LISTENER"
                android:value="com.my_company.demo.supervision.SupervisionListener" />
        </service>
 * </pre>
 *
 * Applications wishing to create their own SupervisionMonitorService should create a class that
 * extends this SupervisionMonitorService class and provide a custom implementation of the
 * createSupervisionListener() method to return an instantiation of the custom SupervisionListener class.
 *
 */
public class SupervisionMonitorService extends Service {


    /** debug identifier */
    private static final String LOG_TAG = "MonitorService";

    /**
     * The meta-data key set by the application
     * whose value specifies the SupervisionListener class to construct.
     */
    static final String SUPERVISION_LISTENER_KEY = "com.ralvenex.myco.supervision.SUPERVISION_LISTENER";

    /**
     * The SupervisionMonitorHandler instance implementing the specific SupervisionListener
     * for client application services
     */
    private SupervisionMonitorHandler mSupervisionMonitorHandler;

    /**
     * Called by the system when the service is first initialized.
     *
     * Creates the SupervisionMonitorHandler instance with the calling application's specific SupervisionListener
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // The listener is resolved once per service instance, before any onBind call can return
        // it.
        mSupervisionMonitorHandler = createSupervisionMonitorHandler();
    }

    /**
     * Cleans up the SupervisionMonitorHandler instance when the service is destroyed.
     */
    @Override
    public void onDestroy() {
        mSupervisionMonitorHandler = null;
        super.onDestroy();
    }

    /**
     * Called by the Android system when a client calls bindService().
     *
     * @param intent    Not used
     * @return  the SupervisionMonitorHandler as an IBinder
     */
    @Override
    public IBinder onBind(final Intent intent) {
        // Every bind gets the same instance. This is null only if createSupervisionMonitorHandler
        // returns null.
        return mSupervisionMonitorHandler;
    }

    /**
     * Creates the SupervisionMonitorHandler for this Service.
     *
     * This implementation will return a basic SupervisionMonitorHandler using the {@link SupervisionListener}
     * from {@link #createSupervisionListener()}.
     *
     * @return   the SupervisionMonitorHandler to use for this service.
     */
    SupervisionMonitorHandler createSupervisionMonitorHandler() {
        // The listener may be null when the meta-data is missing or instantiation fails; the
        // handler receives it as is.
        return new SupervisionMonitorHandler(this, createSupervisionListener());
    }

    /**
     * Create a {@link SupervisionListener} based on the application's meta-data setting with
     * key {@link #SUPERVISION_LISTENER_KEY} whose value defines the fully-qualified name of the SupervisionListener class to be instantiated.
     *
     * Override this method to create a non-standard {@link SupervisionListener} implementation.
     *
     * @return {@link SupervisionListener} instance if meta-data setting is found, null otherwise.
     */
    SupervisionListener createSupervisionListener() {
        // Starts as "" so the catch block can log it; it stays "" when the failure happens before
        // the meta-data is read.
        String clazz = "";
        try {
            // Without GET_META_DATA, appInfo.metaData is always null.
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            // With no meta-data bundle at all, this falls through to return null without logging.
            if ( appInfo != null && appInfo.metaData != null) {
                clazz = appInfo.metaData.getString(SUPERVISION_LISTENER_KEY);
                if (TextUtils.isEmpty(clazz)) {
                    Log.i(LOG_TAG, String.format("No %s meta-data defined in manifest. Client will NOT receive supervision callbacks.", SUPERVISION_LISTENER_KEY));
                    return null;
                }
                // The named class needs a public no-argument constructor. A class that is not a
                // SupervisionListener raises ClassCastException. Exceptions thrown inside the
                // constructor arrive wrapped in InvocationTargetException.
                return SupervisionListener.class.cast(Class.forName(clazz)
                        .getConstructor()
                        .newInstance());
            }
        }
        catch (PackageManager.NameNotFoundException | ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException | InstantiationException | ClassCastException e) {
            // Every listed failure is logged and yields null, so the service still starts without
            // a listener.
            Log.e(LOG_TAG, String.format("Failed to instantiate class \"%s\"\n\n%s", clazz, e.getMessage()));
        }
        return null;
    }
}
