/*
 * Creates the two service decorators, each wired to a BindingWrapper built from the matching
 * default configuration. Every call makes a new configuration, wrapper and decorator. Two calls
 * with the same context therefore give two independent wrappers, so callers that want one shared
 * binding must keep the returned decorator.
 */
package com.ralvenex.messagingview.servicedecorator;

import android.content.Context;

import com.ralvenex.messagemgr.IMessageMgr;
import com.ralvenex.messagingview.bindingwrapper.BindingWrapper;
import com.ralvenex.messagingview.bindingwrapper.DefaultMessageMgrBindingWrapperConfiguration;
import com.ralvenex.messagingview.bindingwrapper.DefaultPhoneCallMgrBindingWrapperConfiguration;
import com.ralvenex.phonecallmgr.IPhoneCallMgr;

public class DefaultServiceDecoratorFactory implements ServiceDecoratorFactory
{
   @Override
   public MessageMgrDecorator buildMessageMgrDecorator(Context p_context)
   {
      // The configuration tells the generic BindingWrapper which message-manager service to bind;
      // the decorator only receives the finished wrapper.
      DefaultMessageMgrBindingWrapperConfiguration config = new DefaultMessageMgrBindingWrapperConfiguration();
      BindingWrapper<IMessageMgr> bindingWrapper = new BindingWrapper<IMessageMgr>(p_context, config);
      return new MessageMgrDecorator(bindingWrapper);
   }

   @Override
   public PhoneCallMgrDecorator buildPhoneCallMgrDecorator(Context p_context)
   {
      DefaultPhoneCallMgrBindingWrapperConfiguration config = new DefaultPhoneCallMgrBindingWrapperConfiguration();
      BindingWrapper<IPhoneCallMgr> bindingWrapper = new BindingWrapper<IPhoneCallMgr>(p_context, config);
      return new PhoneCallMgrDecorator(bindingWrapper);
   }
}
