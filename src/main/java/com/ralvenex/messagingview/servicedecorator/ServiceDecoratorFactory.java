/*
 * Builds the two service decorators used by the messaging view, each from a Context.
 */
package com.ralvenex.messagingview.servicedecorator;

import android.content.Context;

public interface ServiceDecoratorFactory
{
    MessageMgrDecorator buildMessageMgrDecorator(Context aContext);

    PhoneCallMgrDecorator buildPhoneCallMgrDecorator(Context aContext);
}
