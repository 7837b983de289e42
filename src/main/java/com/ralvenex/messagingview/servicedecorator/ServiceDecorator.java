/*
 * Base class that connects a BindingWrapper to a subclass that decorates the bound service. The
 * constructor installs a private listener on the wrapper, and its three callbacks drive
 * handleServiceBound, handleServiceUnbind and handleServiceUnbound. These keep mInnerService
 * current and pass each event on, with the decorated service in place of the raw one, to a single
 * optional listener held by weak reference. Subclasses override the handle methods, call super,
 * and read the raw service through getInnerService. That value is null before the first non-null
 * bind and after unbound.
 */
package com.ralvenex.messagingview.servicedecorator;

import com.ralvenex.application.Trace;
import com.ralvenex.messagingview.bindingwrapper.BindingWrapper;
import com.ralvenex.messagingview.bindingwrapper.ServiceStateListener;

import java.lang.ref.WeakReference;

public abstract class ServiceDecorator<TService, TDecoratedService extends TService>
{
    private final BindingWrapper<TService> mBindingWrapper;

    private final ServiceStateListener<TService> mBoundServiceStateListener;

    /**
     * Set only by a non-null bind and cleared only in handleServiceUnbound, not in
     * handleServiceUnbind.
     */
    private TService mInnerService;

    /**
     * Held weakly, so the caller must keep its own strong reference or the notifications quietly
     * stop.
     */
    private WeakReference<ServiceStateListener<TDecoratedService>> mDecoratedServiceStateListenerRef;

    protected ServiceDecorator(final BindingWrapper<TService> aBindingWrapper)
    {
        mBindingWrapper = aBindingWrapper;
        mBoundServiceStateListener = new StateListener();
        aBindingWrapper.setServiceStateListener(mBoundServiceStateListener);
        // Starts as an empty reference, so get() returns null and never throws.
        mDecoratedServiceStateListenerRef = new WeakReference<ServiceStateListener<TDecoratedService>>(null);
    }

    public abstract TDecoratedService getDecoratedService();

    protected final TService getInnerService()
    {
        return mInnerService;
    }

    protected void handleServiceBound(final TService aService)
    {
        if (aService == null) {
            Trace.warning("Bound service instance was null.");
            return;
        }
        else {
            // Each non-null bind replaces the stored service; a null bind leaves the previous one
            // in place.
            mInnerService = aService;
            final ServiceStateListener<TDecoratedService> pDecoratedServiceStateListener =
                    mDecoratedServiceStateListenerRef.get();
            if (pDecoratedServiceStateListener != null) {
                pDecoratedServiceStateListener.onBound(getDecoratedService());
            }
        }
    }

    protected void handleServiceUnbind(final TService aService)
    {
        if (aService == null) {
            Trace.warning("Bound service instance was null.");
            return;
        }
        else {
            final ServiceStateListener<TDecoratedService> pDecoratedServiceStateListener =
                    mDecoratedServiceStateListenerRef.get();
            if (pDecoratedServiceStateListener != null) {
                pDecoratedServiceStateListener.onUnbind(getDecoratedService());
            }
        }
    }

    protected void handleServiceUnbound()
    {
        mInnerService = null;
        final ServiceStateListener<TDecoratedService> pDecoratedServiceStateListener =
                mDecoratedServiceStateListenerRef.get();
        if (pDecoratedServiceStateListener != null) {
            pDecoratedServiceStateListener.onUnbound();
        }
    }

    public void setDecoratedServiceStateListener(final ServiceStateListener<TDecoratedService> aListener)
    {
        // Only one listener is kept, and setting a new one replaces the old. If the service is
        // already bound, the new listener gets onBound at once.
        mDecoratedServiceStateListenerRef = new WeakReference<ServiceStateListener<TDecoratedService>>(
                aListener);
        if (mBindingWrapper.isBound()) {
            aListener.onBound(getDecoratedService());
        }
    }

    public void removeDecoratedServiceStateListener(final ServiceStateListener<TDecoratedService> aListener)
    {
        final ServiceStateListener<TDecoratedService> pStoredListener = mDecoratedServiceStateListenerRef
                .get();
        // Comparison is by identity, so removing a stale listener does not clear a newer one that
        // replaced it.
        if (pStoredListener == aListener) {
            mDecoratedServiceStateListenerRef.clear();
        }
    }

    public final void bindService()
    {
        mBindingWrapper.bindIfNecessary();
    }

    public final void unbindService()
    {
        mBindingWrapper.unbindIfNecessary();
    }

    private final class StateListener implements ServiceStateListener<TService>
    {
        @Override
        public void onBound(final TService aService)
        {
            handleServiceBound(aService);
        }

        @Override
        public void onUnbind(final TService aService)
        {
            handleServiceUnbind(aService);
        }

        @Override
        public void onUnbound()
        {
            handleServiceUnbound();
        }
    }
}
