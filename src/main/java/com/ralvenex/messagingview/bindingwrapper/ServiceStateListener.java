package com.ralvenex.messagingview.bindingwrapper;

/**
 * BindingWrapper keeps only a weak reference to this listener, so the caller must hold its own
 * strong reference to keep receiving callbacks.
 */
public interface ServiceStateListener<T> {
    /**
     * Will be called when the bound service is available
     * @param service the bound service
     */
    void onBound(T service);
    /**
     * Will be called when {@link BindingWrapper#unbindIfNecessary()} was called and the service was bound.
     * @param service the service being unbound
     */
    void onUnbind(T service);
    /**
     * Will be called when the service gets disconnected or unbound, and when a listener is set
     * while no service is bound and {@link BindingWrapperConfiguration#shouldReconnectOnFails} is false.
     */
    void onUnbound();
}
