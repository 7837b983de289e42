package com.ralvenex.myco.pullcord;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Allows applications to get the current pull-cord status. See
 * {@link com.ralvenex.myco.pullcord.PullCord.PullCordStatus} for possible return values.
 * <p/>
 * Also allows applications to register {@link PullCordListener} callbacks to be notified when the
 * pull-cord is attached or detached.
 */
public final class PullCord {
    /**
     * Log tag String.
     */
    static final String LOG_TAG = "PullCord";
    private static final String PULLCORD_HARDWARE_FEATURE = "com.ralvenex.hardware.PULLCORD";
    private static final String PULLCORD_LISTENER_KEY = "com.ralvenex.myco.pullcord.PULLCORD_LISTENER";
    private static final String PULLCORD_PACKAGE = "com.ralvenex.myco.extensions";
    private static final String
            PULLCORD_SERVICE_CLASS = "com.ralvenex.myco.extensions.service.PullCordService";
    /**
     * Weak, so the cached instance can be collected once no client holds it; getInstance then
     * creates and binds a new one.
     */
    private static WeakReference<PullCord> sCachedInstance = null;
    /**
     * Receivers wait here until the service connects. deliverInstance drains the queue, so each
     * queued receiver gets one callback.
     */
    private final Queue<PullCordReceiver> mPullCordReceivers = new ConcurrentLinkedQueue<>();
    private final Context mContext;
    private IPullCord mPullCordService = null;
    /**
     * True only after a successful bindService and before release. getStatus uses it to tell
     * UNKNOWN from UNAVAILABLE.
     */
    private boolean mBound = false;
    // Implementation of the ServiceConnection interface.
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onBindingDied(ComponentName name) {
            Log.w(LOG_TAG, "Binding died, releasing connection.");
            // A dead binding is not restored here. release drops the cached instance so the next
            // getInstance binds again.
            PullCord.this.release();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // PullCord.class is the same lock held by getInstance and release, so they see a
            // consistent service reference.
            synchronized (PullCord.class){
                mPullCordService = IPullCord.Stub.asInterface(service);
            }
            // Flushes the receivers that queued while the bind was pending.
            deliverInstance();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (PullCord.class){
                // mBound is left true, so getStatus reports UNAVAILABLE until the service
                // reconnects.
                mPullCordService = null;
            }
        }
    };

    /**
     * The application context is used so the binding is not tied to an activity's lifetime.
     */
    private PullCord(Context context) {
        // Store application context.
        mContext = context.getApplicationContext();
    }

    /**
     * Constructs and starts intent used to bind to the {@link IPullCord} service.
     *
     * @return True if service bind request was sent successfully.
     */
    private boolean bind() {
        // If this device is not a pull-cord device, do nothing.
        if (!isAvailable()) {
            return false;
        }
        final Intent intent = new Intent(IPullCord.class.getName());
        intent.setClassName(PULLCORD_PACKAGE, PULLCORD_SERVICE_CLASS);
        boolean result = false;
        try {
            // A true result only means the bind started. mPullCordService stays null until
            // onServiceConnected.
            result = mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            mBound = result;
        } catch (SecurityException ex) {
            Log.e(LOG_TAG, "Missing permission. Cannot connect to service.");
        }
        // If binding the service failed, unbind the connection.
        if (!result) {
            mContext.unbindService(mServiceConnection);
        }
        return result;
    }

    /**
     * Delivers this {@link PullCord} instance to all queued {@link PullCordReceiver} instances
     * on the main thread.
     */
    private void deliverInstance() {
        Handler uiHandler = new Handler(Looper.getMainLooper());
        // Always posted to the main thread, so callbacks never run inside getInstance, even when
        // delivery is immediate.
        uiHandler.post(() -> {
            PullCordReceiver receiver;
            // poll also picks up receivers that other threads add while the loop is running, until
            // the queue is empty.
            while ((receiver = mPullCordReceivers.poll()) != null) {
                try {
                    receiver.onReceivePullCord(this);
                } catch (Exception ex) {
                    // A throwing receiver does not stop delivery to the rest.
                    Log.e(LOG_TAG, "Uncaught exception in callback.", ex);
                }
            }
        });
    }

    /**
     * Retrieves a {@link PullCord} instance from the system and delivers it to the supplied
     * {@link PullCordReceiver}. If the service binding succeeds, delivery waits for the service
     * connection; otherwise the instance is delivered right away.
     * <p/>
     * This method is thread-safe. Callback will be posted to the foreground application thread.
     *
     * @param context  Application context.
     * @param receiver Remote callback.
     */
    public static synchronized void getInstance(Context context, PullCordReceiver receiver) {
        // The static synchronized lock is PullCord.class, shared with the connection callbacks and
        // release.
        PullCord pullCord = null;
        // We use WeakReference so we don't prevent Java from collecting our object.
        if (sCachedInstance != null) pullCord = sCachedInstance.get();
        // Delivery is immediate when bind returns false, for example without the pull-cord
        // feature, or when the service is already connected. Otherwise onServiceConnected
        // delivers. An instance delivered without a binding reports NOT_PRESENT or UNKNOWN.
        boolean deliver = true;
        // If cached instance is null, we aren't bound, or we have been destroyed...
        if (pullCord == null) {
            // Create instance.
            pullCord = new PullCord(context);
            // Bind; delivery is pending connection to service.
            deliver = !pullCord.bind();
            // Cache the instance.
            sCachedInstance = new WeakReference<>(pullCord);
        }
        // Check status of service so we know if deliver right now.
        else if (pullCord.mBound && pullCord.mPullCordService == null) deliver = false;
        // Add receiver to our message queue.
        pullCord.mPullCordReceivers.add(receiver);
        // Last call in this method. Deliver instance.
        if (deliver) pullCord.deliverInstance();
    }

    /**
     * Unbinds this application from the pull-cord service. After calling this method, clients
     * should set their reference to {@link PullCord} to null.
     */
    public void release() {
        synchronized (PullCord.class) {
            if (mBound) {
                mContext.unbindService(mServiceConnection);
                mPullCordService = null;
                mBound = false;
            }
            // We need to clear our WeakReference so we aren't instantiated with a stale mBound
            // member when we rebind.
            sCachedInstance.clear();
        }
    }

    /**
     * Indicates whether or not pull-cord functionality is available on this system. This method
     * checks for the presence of the pull-cord system feature.
     *
     * @return Boolean indicating whether this device supports pull-cord functionality or not.
     */
    public boolean isAvailable() {
        return mContext.getPackageManager().hasSystemFeature(PULLCORD_HARDWARE_FEATURE);
    }

    /**
     * Retrieves the current pull-cord status. See {@link PullCordStatus} for possible values.
     *
     * @return The current pull-cord status. See {@link PullCordStatus} for possible values.
     */
    public @PullCordStatus int getStatus() {
        // If pull-cord is not present, note the status.
        if (!isAvailable()) return PullCordStatus.NOT_PRESENT;
        // If our service is unbound, our status is unknown.
        if (!mBound) return PullCordStatus.UNKNOWN;
        // Read once so the null check and the call use the same reference while callbacks may
        // clear the field.
        final IPullCord pullCordService = mPullCordService;
        // If we are bound, the service may have died. If null, the pull-cord is unavailable.
        if (pullCordService == null) return PullCordStatus.UNAVAILABLE;
        // Otherwise, attempt to retrieve the attached flag from the IPullCord interface.
        try {
            // A RemoteException, such as the service dying mid-call, is reported as UNAVAILABLE.
            return pullCordService.isAttached() ? PullCordStatus.ATTACHED : PullCordStatus.DETACHED;
        }
        // If we encounter an error, note the pull-cord is unavailable.
        catch (RemoteException ignore) {
        }
        return PullCordStatus.UNAVAILABLE;
    }

    /**
     * Enables the pull-cord broadcast receiver. This method retrieves the name of the
     * {@link PullCordListener} class from the application meta-data in order to
     * instantiate the client's PullCordListener class. If the implementation class is not
     * defined in the manifest or cannot be instantiated, the method fails.
     *
     * @return <code>true</code> if the receiver is enabled successfully; <code>false</code> otherwise.
     */
    public boolean registerListener() {
        // The listener is created only to prove that the meta-data class can be instantiated; this
        // instance is discarded.
        if (isAvailable() && createPullCordListener(mContext) != null) {
            final ComponentName receiver = new ComponentName(mContext,
                    com.ralvenex.myco.pullcord.PullCordReceiver.class);
            // DONT_KILL_APP keeps the app running while the component state changes. The enabled
            // state persists until it is changed again.
            mContext.getPackageManager().setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            return true;
        }
        return false;
    }

    /**
     * Disables the pull-cord broadcast receiver.
     */
    public void unregisterListener() {
        final ComponentName receiver = new ComponentName(mContext,
                com.ralvenex.myco.pullcord.PullCordReceiver.class);
        final PackageManager packageManager = mContext.getPackageManager();
        // If the broadcast receiver is enabled, disable it.
        if (packageManager.getComponentEnabledSetting(receiver)
                == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            packageManager.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
    }

    /**
     * Retrieves the name of the {@link PullCordListener} class defined in the manifest and attempts
     * to utilize reflection to create an instance. If we are unable to create the instance, the
     * error is logged and null is returned.
     *
     * @param context Context.
     * @return PullCordListener instance or null if none is defined or it cannot be created.
     */
    static PullCordListener createPullCordListener(Context context) {
        // Starts empty so the error log still has a value when the lookup fails before the
        // meta-data is read.
        String implName = "";
        try {
            final ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // If the meta-data bundle is missing, the method returns null at the end without
            // logging.
            if (info != null && info.metaData != null) {
                implName = info.metaData.getString(PULLCORD_LISTENER_KEY);
                if (!TextUtils.isEmpty(implName)) {
                    // The class must be public and have a public no-arg constructor. Otherwise one
                    // of the caught reflection exceptions is logged and null is returned.
                    final Class<?> clazz = Class.forName(implName);
                    return (PullCordListener) clazz.getConstructor().newInstance();
                }
                // client is not using the pull-cord independent detection.
                Log.i(LOG_TAG, String.format("No %s meta-data defined in manifest. Client will " +
                        "NOT receive pull-cord callbacks.", PULLCORD_LISTENER_KEY));
                return null;
            }
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException | NoSuchMethodException
                 | InstantiationException | IllegalAccessException | InvocationTargetException
                 | ClassCastException ex) {
            Log.e(LOG_TAG, String.format("Failed to instantiate class \"%s\"\n\n%s", implName,
                    ex.getMessage()));
        }
        return null;
    }

    /**
     * Callback mechanism to receive a reference to the {@link PullCord} interface.
     */
    public interface PullCordReceiver {
        /**
         * Callback method.
         *
         * @param pullCord PullCord instance.
         */
        void onReceivePullCord(PullCord pullCord);
    }

    /**
     * Defines the values returned by getStatus().
     * <p>
     * UNKNOWN: the service is not bound.
     * DETACHED: the pull-cord is detached.
     * ATTACHED: the pull-cord is attached.
     * NOT_PRESENT: this is not a pull-cord device.
     * UNAVAILABLE: the pull-cord service is currently unavailable.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PullCordStatus {
        /**
         * The negative values are states in which no attachment reading was possible.
         */
        int ATTACHED = 1;
        int DETACHED = 0;
        int NOT_PRESENT = -2;
        int UNAVAILABLE = -3;
        int UNKNOWN = -1;
    }
}
