package com.zenvovo.imda.sdk.client;

import android.content.Context;

import com.zenvovo.imda.sdk.MdaSdk;
import com.zenvovo.imda.sdk.common.MdaSdkResult;

/**
 * Makes the client behind MdaSdk.createClient: a real one while a genuine MDA service provider is
 * installed, else a stub that fails every call with the reason.
 */
public final class MdaClientFactory {

    private MdaClientFactory() {
    }

    public static IMdaClient create(final Context context) {
        if (context == null) {
            return new MdaStubClient(MdaSdkResult.exceptionOnSdkClientSide);
        }
        if (!MdaSdk.isServiceAvailable(context)) {
            return new MdaStubClient(MdaSdkResult.mdaIsNotInstalled);
        }
        return new MdaClient(context);
    }
}
