/*
 * Configures BindingWrapper for IMessageMgr: the bind intent comes from MycoMessageMgrResolver for
 * that interface, and the binder is wrapped through Stub.asInterface, keeping the default retry
 * settings.
 */
package com.ralvenex.messagingview.bindingwrapper;

import android.content.Intent;
import android.os.IBinder;

import com.ralvenex.messagemgr.IMessageMgr;
import com.ralvenex.messagemgr.MycoMessageMgrResolver;

public final class DefaultMessageMgrBindingWrapperConfiguration extends BindingWrapperConfiguration<IMessageMgr> {

    @Override
    public Intent createBindingIntent() {
        return MycoMessageMgrResolver.createBindIntent(IMessageMgr.class);
    }

    @Override
    public IMessageMgr extractServiceFromBinder(IBinder binder) {
        return IMessageMgr.Stub.asInterface(binder);
    }

}
