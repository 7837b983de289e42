/*
 * Configures BindingWrapper for IPhoneCallMgr: PhoneCallMgrIntents builds the bind intent for that
 * interface, the binder is wrapped through Stub.asInterface, and the default retry settings are
 * kept.
 */
package com.ralvenex.messagingview.bindingwrapper;

import android.content.Intent;
import android.os.IBinder;

import com.ralvenex.phonecallmgr.IPhoneCallMgr;
import com.ralvenex.phonecallmgr.PhoneCallMgrIntents;

public final class DefaultPhoneCallMgrBindingWrapperConfiguration extends BindingWrapperConfiguration<IPhoneCallMgr> {
    @Override
    public Intent createBindingIntent() {
        return PhoneCallMgrIntents.createBindIntent(IPhoneCallMgr.class);
    }

    @Override
    public IPhoneCallMgr extractServiceFromBinder(IBinder binder) {
        return IPhoneCallMgr.Stub.asInterface(binder);
    }
}
