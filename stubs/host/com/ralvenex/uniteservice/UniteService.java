/*
 * Stand-in for the separate Unite service app (com.ralvenex.uniteservice/.UniteService) that carries
 * USP messages between the handset and the Unite system. It answers the IUniteService binding, keeps
 * the messages the app sends (reporting each delivery status the request asks for, acceptance and
 * completion, as ok through the app's callback), collects the USP handlers with the STARTED ordered
 * broadcast, and hands incoming messages to the registered handler as a HANDLE_USP start intent, as
 * the real service does. It prints one line for each message the app sends and each delivery it reports.
 * A message from the Unite system (a nurse call, a colleague) arrives with the broadcast RECEIVE:
 *   from=<sender address> [name=<sender's user name> callId=<sender's call id>: a colleague]
 *   [class=paging|paging+Confirmation|paging+Im|paging+Conversation] [id=<USP id>] [subject=...]
 *   [body=...] [priority=1-9] [reject=true] [optionN=<IM option text> responseN=<response data>
 *   callN=<digits to call>] (N = 1..9; values are percent-decoded, %20 for a space).
 */
package com.ralvenex.uniteservice;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.ralvenex.unite.library.mm.contentprovider.Conversation;
import com.ralvenex.unitecommon.elements.UniteAddress;
import com.ralvenex.unitecommon.elements.usd.UsdDeliveryStatus;
import com.ralvenex.unitecommon.elements.usd.UsdRequest;
import com.ralvenex.unitecommon.elements.usd.UsdRequestAddress;
import com.ralvenex.unitecommon.elements.usd.UsdStatusCode;
import com.ralvenex.unitecommon.elements.usp.UspCallSetupResponse;
import com.ralvenex.unitecommon.elements.usp.UspConfirmation;
import com.ralvenex.unitecommon.elements.usp.UspConfirmationResponse;
import com.ralvenex.unitecommon.elements.usp.UspIm;
import com.ralvenex.unitecommon.elements.usp.UspImOption;
import com.ralvenex.unitecommon.elements.usp.UspImResponse;
import com.ralvenex.unitecommon.elements.usp.UspMessage;
import com.ralvenex.unitecommon.elements.usp.UspPaging;
import com.ralvenex.unitecommon.service.IUniteService;
import com.ralvenex.unitecommon.service.IUniteServiceDeliveryStatusCallback;
import com.ralvenex.unitecommon.service.IUniteServiceRequestCallback;
import com.ralvenex.unitecommon.service.UniteServiceIntents;
import com.ralvenex.unitecommon.service.UspHandlerInfo;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class UniteService extends Service {
    /** The broadcast that brings a message from the Unite system to this handset. */
    public static final String ACTION_RECEIVE = "com.ralvenex.uniteservice.stub.RECEIVE";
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
            System.out.println("Unite service: app sent " + describe(usp) + " to " + usdRequest.getDestAddr().getAddress());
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
            System.out.println("Unite service: app handled message " + usdRequest.getReferenceId());
        }

        @Override
        public void reportUsdFailure(UsdRequest usdRequest, UsdStatusCode failure) {
            reported.add(usdRequest);
            System.out.println("Unite service: app failed message " + usdRequest.getReferenceId() + ": " + failure.getValue());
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
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    UsdRequest request = incoming(intent);
                    UspMessage usp = message(intent);
                    System.out.println("Unite service: message " + request.getReferenceId() + " (" + describe(usp) + ") from "
                            + request.getOrigSender().getAddress() + (deliver(context, request, usp) ? "" : ": no handler"));
                } catch (Exception e) {
                    System.out.println("Unite service: no message: " + e);
                }
            }
        }, new IntentFilter(ACTION_RECEIVE), Context.RECEIVER_EXPORTED);
    }

    private static String extra(Intent intent, String key) {
        Object value = intent.getExtras() == null ? null : intent.getExtras().get(key);
        return value == null ? null : URLDecoder.decode(String.valueOf(value).replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /** The USD request of an incoming message: from its sender to this handset, completion asked for. */
    private static UsdRequest incoming(Intent intent) throws Exception {
        UsdRequestAddress from = new UsdRequestAddress(UniteAddress.parse(extra(intent, "from")));
        from.setUserName(extra(intent, "name"));
        from.setCallId(extra(intent, "callId"));
        return new UsdRequest(UUID.randomUUID().toString().substring(0, 20), new UsdRequestAddress(UniteAddress.parse(OWN_ADDRESS)), from)
                .setDeliveryStatusSupport(4);
    }

    /** The USP message the broadcast describes. */
    private static UspMessage message(Intent intent) throws Exception {
        String cls = extra(intent, "class");
        UspPaging paging = cls == null || cls.equals(UspPaging.MESSAGE_CLASS_NAME) ? new UspPaging()
                : cls.equals(UspConfirmation.MESSAGE_CLASS_NAME) ? new UspConfirmation()
                : cls.equals(UspIm.MESSAGE_CLASS_NAME) ? new UspIm()
                : cls.equals(Conversation.MESSAGE_CLASS_NAME) ? new Conversation() : null;
        if (paging == null) throw new IllegalArgumentException("unknown class " + cls);
        paging.setTimeStamp(System.currentTimeMillis()); // the time the service received it
        if (extra(intent, "id") != null) paging.setUspId(Integer.parseInt(extra(intent, "id")));
        paging.setSubject(extra(intent, "subject"));
        paging.setBody(extra(intent, "body"));
        if (extra(intent, "priority") != null) paging.setPriority(Integer.parseInt(extra(intent, "priority")));
        if (paging instanceof UspConfirmation && "true".equals(extra(intent, "reject"))) ((UspConfirmation) paging).addRejectOption();
        for (int n = 1; n <= 9 && paging instanceof UspIm; n++) {
            if (extra(intent, "option" + n) == null) continue;
            UspImOption option = new UspImOption();
            option.setOptionId(n);
            option.setText(extra(intent, "option" + n));
            option.setDataResponse(extra(intent, "response" + n));
            if (extra(intent, "call" + n) != null) option.createCallOptions().setConnectDigits(1, null, extra(intent, "call" + n));
            ((UspIm) paging).addOption(option);
        }
        return paging;
    }

    private static String describe(UspMessage usp) {
        String s = usp.getMessageClassName() + (usp.hasUspId() ? " id " + usp.getUspId() : "");
        if (usp instanceof UspPaging) {
            UspPaging p = (UspPaging) usp;
            s += (p.hasSubject() ? " subject \"" + p.getSubject() + "\"" : "") + (p.hasBody() ? " body \"" + p.getBody() + "\"" : "");
        }
        if (usp instanceof UspIm) s += " options " + ((UspIm) usp).getNumberOfOptions();
        if (usp instanceof UspImResponse) s += " response \"" + ((UspImResponse) usp).getResponseData() + "\""
                + (((UspImResponse) usp).hasPromptData() ? " input \"" + ((UspImResponse) usp).getPromptData() + "\"" : "");
        if (usp instanceof UspConfirmationResponse) s += " status " + ((UspConfirmationResponse) usp).getStatus();
        if (usp instanceof UspCallSetupResponse) s += " call status " + ((UspCallSetupResponse) usp).getCallStatus();
        return s;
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
