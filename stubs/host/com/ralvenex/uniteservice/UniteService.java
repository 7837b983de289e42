/*
 * Stand-in for the separate Unite service app (com.ralvenex.uniteservice/.UniteService) that carries
 * USP messages between the handset and the Unite system. It answers the IUniteService binding, keeps
 * the messages the app sends (reporting each delivery status the request asks for, acceptance and
 * completion, as ok through the app's callback), collects the USP handlers with the STARTED ordered
 * broadcast, and hands incoming messages to the registered handler as a HANDLE_USP start intent, as
 * the real service does.
 */
package com.ralvenex.uniteservice;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.ralvenex.unitecommon.elements.UniteAddress;
import com.ralvenex.unitecommon.elements.usd.UsdDeliveryStatus;
import com.ralvenex.unitecommon.elements.usd.UsdRequest;
import com.ralvenex.unitecommon.elements.usd.UsdRequestAddress;
import com.ralvenex.unitecommon.elements.usd.UsdStatusCode;
import com.ralvenex.unitecommon.elements.usp.UspMessage;
import com.ralvenex.unitecommon.service.IUniteService;
import com.ralvenex.unitecommon.service.IUniteServiceDeliveryStatusCallback;
import com.ralvenex.unitecommon.service.IUniteServiceRequestCallback;
import com.ralvenex.unitecommon.service.UniteServiceIntents;
import com.ralvenex.unitecommon.service.UspHandlerInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class UniteService extends Service {
    /** This handset's own Unite address. */
    public static final String OWN_ADDRESS = "4711@unite";

    /** Messages the app sent, in order. */
    public static final List<UspMessage> sent = new ArrayList<>();
    /** Requests the app completed or failed, in order. */
    public static final List<UsdRequest> reported = new ArrayList<>();
    static final List<UspHandlerInfo> handlers = new ArrayList<>();

    static final IUniteService.Stub binder = new IUniteService.Stub() {
        @Override
        public UsdRequest generateUsdRequestFor(String receiver) throws RemoteException {
            try {
                return generateUsdRequestTo(UniteAddress.parse(receiver));
            } catch (Exception e) {
                throw new RemoteException(e.getMessage());
            }
        }

        @Override
        public UsdRequest generateUsdRequestTo(UniteAddress destAddress) throws RemoteException {
            try {
                return new UsdRequest(UUID.randomUUID().toString().substring(0, 20), new UsdRequestAddress(destAddress),
                        new UsdRequestAddress(UniteAddress.parse(OWN_ADDRESS)));
            } catch (Exception e) {
                throw new RemoteException(e.getMessage());
            }
        }

        @Override
        public void sendUspMessage(UsdRequest usdRequest, UspMessage usp, IUniteServiceRequestCallback requestCallback,
                                   IUniteServiceDeliveryStatusCallback statusCallback) throws RemoteException {
            sent.add(usp);
            if (statusCallback != null) {
                try {
                    for (int type : usdRequest.getDeliveryStatusSet()) {
                        statusCallback.onStatus(new UsdDeliveryStatus(UsdStatusCode.ok(type)));
                    }
                } catch (Exception e) {
                    throw new RemoteException(e.getMessage());
                }
            }
        }

        @Override
        public void reportUsdCompletion(UsdRequest usdRequest) {
            reported.add(usdRequest);
        }

        @Override
        public void reportUsdFailure(UsdRequest usdRequest, UsdStatusCode failure) {
            reported.add(usdRequest);
        }
    };

    /** Makes the service bindable and sends STARTED, collecting the app's USP handlers. */
    public static void install(Application app) {
        sent.clear();
        reported.clear();
        handlers.clear();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(UniteServiceIntents.createUniteServiceBindingIntent(),
                new ComponentName(UniteServiceIntents.COMPONENT_PACKAGE, UniteServiceIntents.COMPONENT_CLASS), binder);
        Bundle extras = new Bundle();
        extras.putParcelableArrayList(UniteServiceIntents.KEY_USP_HANDLER_LIST, new ArrayList<UspHandlerInfo>());
        app.sendOrderedBroadcast(new Intent(UniteServiceIntents.ACTION_STARTED), null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                List<UspHandlerInfo> list = getResultExtras(true).getParcelableArrayList(UniteServiceIntents.KEY_USP_HANDLER_LIST);
                if (list != null) handlers.addAll(list);
            }
        }, null, Activity.RESULT_OK, null, extras);
    }

    /** Hands an incoming message to the handler registered for its class; false when none is. */
    public static boolean deliver(Context context, UsdRequest usdRequest, UspMessage usp) {
        for (UspHandlerInfo handler : handlers) {
            if (handler.getUspMessageClass().equals(usp.getMessageClassName())) {
                context.startService(new Intent(UniteServiceIntents.ACTION_HANDLE_USP)
                        .setComponent(handler.getHandlerServiceComponentName())
                        .putExtra(UniteServiceIntents.EXTRA_USD_REQUEST, usdRequest)
                        .putExtra(UniteServiceIntents.EXTRA_USP, usp));
                return true;
            }
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
