/*
 * Tells the generic binding wrapper how to reach the message manager service: an explicit intent
 * with its package and class, and conversion of the connected binder to IMessageMgr.
 */
package com.ralvenex.services.utils;

import android.content.Intent;
import android.os.IBinder;

import com.ralvenex.messagemgr.IMessageMgr;
import com.ralvenex.messagingview.bindingwrapper.BindingWrapperConfiguration;

public final class AxessMessageMgrBindingWrapperConfiguration extends BindingWrapperConfiguration<IMessageMgr>
{
    private static final String COMPONENT_PACKAGE = "com.ralvenex.unite.axess";
    private static final String COMPONENT_CLASS = "com.ralvenex.messagemgr.AxessMessageMgrService";

    @Override
    public Intent createBindingIntent()
    {
        return new Intent(IMessageMgr.class.getName()).setClassName(COMPONENT_PACKAGE, COMPONENT_CLASS);
    }

    @Override
    public IMessageMgr extractServiceFromBinder(IBinder service)
    {
        // asInterface returns a local object when the binder lives in this process, and a proxy
        // otherwise.
        return IMessageMgr.Stub.asInterface(service);
    }

}
