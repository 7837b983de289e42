/*
 * Supplies decorators bound to the message manager and phone call manager services named by the
 * Axess binding configurations. Each builder pairs a fresh configuration with a BindingWrapper
 * over the given context and passes that wrapper to the decorator. Builders not overridden here
 * are inherited unchanged.
 */
package com.ralvenex.services.utils;

import android.content.Context;

import com.ralvenex.messagemgr.IMessageMgr;
import com.ralvenex.messagingview.bindingwrapper.BindingWrapper;
import com.ralvenex.messagingview.bindingwrapper.BindingWrapperConfiguration;
import com.ralvenex.messagingview.servicedecorator.DefaultServiceDecoratorFactory;
import com.ralvenex.messagingview.servicedecorator.MessageMgrDecorator;
import com.ralvenex.messagingview.servicedecorator.PhoneCallMgrDecorator;
import com.ralvenex.phonecallmgr.IPhoneCallMgr;

public class AxessServiceDecoratorFactory extends DefaultServiceDecoratorFactory
{
    @Override
    public MessageMgrDecorator buildMessageMgrDecorator(Context context)
    {
        BindingWrapperConfiguration<IMessageMgr> bwc = new AxessMessageMgrBindingWrapperConfiguration();
        // A new wrapper is built on every call, so each decorator gets its own rather than a
        // shared one.
        BindingWrapper<IMessageMgr> wrapper = new BindingWrapper<>(context, bwc);
        return new MessageMgrDecorator(wrapper);
    }

    @Override
    public PhoneCallMgrDecorator buildPhoneCallMgrDecorator(Context context)
    {
        BindingWrapperConfiguration<IPhoneCallMgr> bwc = new AxessPhoneCallMgrBindingWrapperConfiguration();
        BindingWrapper<IPhoneCallMgr> wrapper = new BindingWrapper<>(context, bwc);
        return new PhoneCallMgrDecorator(wrapper);
    }

}
