/*
 * Keeps an Android service bound on behalf of a context and retries failed or lost bindings on a
 * main-looper timer. A BindingWrapperConfiguration supplies the bind intent, turns the returned
 * IBinder into the typed service, and decides whether to retry and after what delay. The
 * ServiceConnection callbacks feed handleServiceConnected and handleServiceDisconnected, which
 * update the held service and notify a weakly held ServiceStateListener. A non-null mBoundService
 * means bound, while mIsBinding marks a bind request or scheduled retry in flight. The public
 * bindIfNecessary, unbindIfNecessary and forceBind check these two states before acting.
 */
package com.ralvenex.messagingview.bindingwrapper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.ralvenex.application.Trace;

import java.lang.ref.WeakReference;

public class BindingWrapper<TService> {
    /**
     * Message code for the retry timer; removing messages by this code cancels every pending
     * retry.
     */
    static final int BIND_TO_SERVICE = 0;
    private final TimerHandler mTimerHandler;
    private final Context mContextToBindFrom;
    private TService mBoundService;
    private final BindingWrapperConfiguration<TService> mBindingWrapperConfiguration;

    /**
     * Held weakly so the wrapper never keeps a listener alive; it starts empty, so get() returns
     * null until a listener is set.
     */
    private WeakReference<ServiceStateListener<TService>> mServiceStateListenerRef;

    /**
     * Set by a successful bindService call or a scheduled retry and cleared by stopRebind;
     * bindIfNecessary skips binding while it is true.
     */
    private boolean mIsBinding;

    public BindingWrapper(Context contextToBindFrom, BindingWrapperConfiguration<TService> bindingWrapperConfiguration) {
        mContextToBindFrom = contextToBindFrom;
        mServiceStateListenerRef = new WeakReference<>(null);
        mBindingWrapperConfiguration = bindingWrapperConfiguration;
        // Retries are always delivered on the main looper, whatever thread built the wrapper.
        mTimerHandler = new TimerHandler(Looper.getMainLooper());
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            handleServiceConnected(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            handleServiceDisconnected();
        }
    };

    void bindToService() {
        Trace.verbose("BindingWrapper#bindToService was called.");
        try {
            Intent bindIntent = mBindingWrapperConfiguration.createBindingIntent();
            Trace.verbose("Bind to %s", bindIntent.getAction());
            if (mContextToBindFrom != null) {
                boolean bindStatus = mContextToBindFrom.bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
                Trace.verbose("Attempt to bind to %s. bindStatus -> %b", bindIntent.getAction(), bindStatus);

                // A false result means the bind could not start, so it is retried after the
                // configured delay when reconnection is enabled.
                if (!bindStatus) {
                    rebindIfNecessary();
                } else if (!isBound()) {
                    mIsBinding = true;
                }
            } else {
                stopRebind();
            }
        } catch (SecurityException e) {
            Trace.exception(e, "Failed to bind to service.");
            rebindIfNecessary();
        }
    }

    private void unbindFromService() {
        if (mIsBinding) {
            stopRebind();
        }

        if (mServiceConnection != null && isBound()) {
            ServiceStateListener<TService> serviceStateListener = mServiceStateListenerRef.get();
            if (serviceStateListener != null) {
                serviceStateListener.onUnbind(mBoundService);
            }
            // unbindService throws IllegalArgumentException for a connection that is not
            // registered; that case is ignored.
            try {
                mContextToBindFrom.unbindService(mServiceConnection);
            } catch (IllegalArgumentException e) {

            }
            // onServiceDisconnected does not arrive after an explicit unbind, so the disconnect
            // path runs here; the rebind it may schedule is cancelled by the following stopRebind.
            handleServiceDisconnected();
            stopRebind();
        } else if (mServiceConnection != null) {
            try {
                mContextToBindFrom.unbindService(mServiceConnection);
            } catch (IllegalArgumentException e) {

            }
        }
    }

    private void stopRebind() {
        Trace.verbose("stopRebind.");
        mIsBinding = false;
        mTimerHandler.removeMessages(BIND_TO_SERVICE);
    }

    private void startBindServicesTimer(long delayMilis) {
        Trace.verbose("startBindServicesTimer.");
        // Clears any earlier retry so that at most one is queued.
        stopRebind();
        mIsBinding = true;
        Message msg = mTimerHandler.obtainMessage(BIND_TO_SERVICE);
        mTimerHandler.sendMessageDelayed(msg, delayMilis);
    }

    private void rebindIfNecessary() {
        if (mBindingWrapperConfiguration.shouldReconnectOnFails()) {
            startBindServicesTimer(mBindingWrapperConfiguration.getRebindDelayMs());
        }
    }

    void handleServiceConnected(IBinder service) {
        stopRebind();
        mBoundService = mBindingWrapperConfiguration.extractServiceFromBinder(service);
        ServiceStateListener<TService> serviceStateListener = mServiceStateListenerRef.get();
        if (serviceStateListener != null) {
            serviceStateListener.onBound(mBoundService);
        }
    }

    void handleServiceDisconnected() {
        mBoundService = null;
        rebindIfNecessary();
        ServiceStateListener<TService> serviceStateListener = mServiceStateListenerRef.get();
        if (serviceStateListener != null) {
            serviceStateListener.onUnbound();
        }
    }

    public void bindIfNecessary() {
        if (!isBound() && !mIsBinding) {
            stopRebind();
            bindToService();
        }
    }

    public void unbindIfNecessary() {
        if (isBound() || mIsBinding) {
            stopRebind();
            unbindFromService();
        }
    }

    /**
     * Will make the connection disconnect and reconnect immediately,
     * without waiting for the timeout in case if it is trying to connect and failing.
     */
    public void forceBind() {
        // Unbinding first clears the in-progress flag, so bindToService runs now instead of
        // waiting for the retry timer.
        unbindIfNecessary();
        bindToService();
    }

    public boolean isBound() {
        return mBoundService != null;
    }

    public void setServiceStateListener(ServiceStateListener<TService> serviceStateListener) {
        mServiceStateListenerRef = new WeakReference<>(serviceStateListener);
        // A new listener learns the current state at once; when unbound, onUnbound is sent only if
        // reconnection is disabled.
        if (isBound()) {
            serviceStateListener.onBound(mBoundService);
        } else if (!mBindingWrapperConfiguration.shouldReconnectOnFails()) {
            serviceStateListener.onUnbound();
        }
    }

    public void removeServiceStateListener(ServiceStateListener<TService> serviceStateListener) {
        ServiceStateListener<TService> weakRefListener = mServiceStateListenerRef.get();
        // Clears when the stored listener matches or was already collected; a different listener
        // stays registered.
        if (weakRefListener == null || weakRefListener == serviceStateListener) {
            mServiceStateListenerRef.clear();
        }
    }

    private class TimerHandler extends Handler {
        TimerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == BIND_TO_SERVICE) {
                bindToService();
            }
        }
    }
}
