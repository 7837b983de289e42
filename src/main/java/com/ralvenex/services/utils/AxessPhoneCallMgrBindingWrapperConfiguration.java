/*
 * Configures the binding wrapper for the phone call manager service. Its explicit intent names the
 * package and class, with the IPhoneCallMgr interface name as action, and the generated stub turns
 * the connected binder into an IPhoneCallMgr.
 */
package com.ralvenex.services.utils;

import android.content.Intent;
import android.os.IBinder;

import com.ralvenex.messagingview.bindingwrapper.BindingWrapperConfiguration;
import com.ralvenex.phonecallmgr.IPhoneCallMgr;

public class AxessPhoneCallMgrBindingWrapperConfiguration extends BindingWrapperConfiguration<IPhoneCallMgr>
{
    private static final String COMPONENT_PACKAGE = "com.ralvenex.unite.axess";
    private static final String COMPONENT_CLASS = "com.ralvenex.phonecallmgr.PhoneCallMgrService";

    @Override
    public Intent createBindingIntent()
    {
        Intent intent = new Intent(IPhoneCallMgr.class.getName());
        intent.setClassName(COMPONENT_PACKAGE, COMPONENT_CLASS);
        return intent;
    }

    @Override
    public IPhoneCallMgr extractServiceFromBinder(IBinder service)
    {
        IPhoneCallMgr serviceBinder = IPhoneCallMgr.Stub.asInterface(service);
        return serviceBinder;
    }

}
