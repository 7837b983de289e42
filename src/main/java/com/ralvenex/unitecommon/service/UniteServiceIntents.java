/*
 * Builds the Intents through which other components reach the service at
 * COMPONENT_PACKAGE/COMPONENT_CLASS and learn its state. Registration, discovery and response
 * sending each address that service explicitly by class name and start it with the given Context.
 * Connection status instead goes out as a broadcast that carries only the action. The action and
 * extra-key strings are a shared contract that sender and receiver must spell identically.
 */
package com.ralvenex.unitecommon.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ralvenex.unitecommon.elements.UniteAddress;
import com.ralvenex.unitecommon.elements.usp.UspMessage;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class UniteServiceIntents {
    public static final String COMPONENT_PACKAGE = "com.ralvenex.uniteservice";
    public static final String COMPONENT_CLASS = "com.ralvenex.uniteservice.UniteService";

    public static final String
            ACTION_REGISTER_USP_HANDLER = "com.ralvenex.uniteservice.action.REGISTER_USP_HANDLER",
            ACTION_UNITECM_DISCOVERED = "com.ralvenex.uniteservice.action.UNITECM_DISCOVERED",
            ACTION_HANDLE_USP = "com.ralvenex.uniteservice.action.HANDLE_USP",
            ACTION_SEND_USP_RESPONSE = "com.ralvenex.uniteservice.action.SEND_USP_RESPONSE",
            ACTION_CONNECTION_STATUS = "com.ralvenex.uniteservice.action.CONNECTION_STATUS",
            ACTION_STARTED = "com.ralvenex.uniteservice.action.STARTED";

    /**
     * Keys for Intent extras and result Bundles; KEY_USP_HANDLER_LIST names the list that
     * UspHandlerRegisterReceiver appends to in an ordered broadcast's result extras.
     */
    public static final String
            KEY_USP_HANDLER_LIST = "com.ralvenex.uniteservice.UspHandlerList",
            EXTRA_COMPONENT_NAME = "com.ralvenex.uniteservice.ComponentName",
            EXTRA_USD_REQUEST = "com.ralvenex.uniteservice.UsdRequest",
            EXTRA_DEST_ADDRESS = "com.ralvenex.uniteservice.DestAddress",
            EXTRA_CONNECTION_STATUS = "com.ralvenex.uniteservice.ConnectionStatus",
            EXTRA_USP_RESPONSE = "com.ralvenex.uniteservice.UspResponse",
            EXTRA_USP = "com.ralvenex.uniteservice.Usp",
            EXTRA_MESSAGE_CLASS = "com.ralvenex.uniteservice.MessageClass";

    /**
     * Values carried in EXTRA_CONNECTION_STATUS by broadcastConnectionStatus, which passes any int
     * through without checking it against these.
     */
    public static class ConnectionStatus {
        public static final int
                UNDEFINED = 0,
                UNITE_CM_CONNECTED = 1,
                UNITE_CM_DISCONNECTED = 2;
    }

    private UniteServiceIntents() {
    }

    /**
     * Both the handler's component and its message class travel as extras, and startService starts
     * the service if it is not already running.
     */
    public static void registerUspHandlerService(Context context, ComponentName componentName, String uspMessageClass) {
        Intent intent = new Intent(ACTION_REGISTER_USP_HANDLER);
        intent.setClassName(COMPONENT_PACKAGE, COMPONENT_CLASS);
        intent.putExtra(EXTRA_COMPONENT_NAME, componentName);
        intent.putExtra(EXTRA_MESSAGE_CLASS, uspMessageClass);
        context.startService(intent);
    }

    /**
     * The discovered address is set as the Intent's data URI, not as an extra, so the receiving
     * side must read it with getData.
     */
    public static void sendUniteCmDiscovered(Context context, Uri newUspUserAddress) {
        Intent intent = new Intent(ACTION_UNITECM_DISCOVERED);
        intent.setClassName(COMPONENT_PACKAGE, COMPONENT_CLASS);
        intent.setData(newUspUserAddress);
        context.startService(intent);
    }

    public static void sendUspResponseTo(Context context, UniteAddress uniteAddress, UspMessage uspResponse) {
        Intent intent = new Intent(ACTION_SEND_USP_RESPONSE);
        intent.setClassName(COMPONENT_PACKAGE, COMPONENT_CLASS);
        intent.putExtra(EXTRA_DEST_ADDRESS, uniteAddress);
        intent.putExtra(EXTRA_USP_RESPONSE, uspResponse);
        context.startService(intent);
    }

    /**
     * No component or package is set, so the broadcast reaches every registered receiver whose
     * filter matches the action, not only the service.
     */
    public static void broadcastConnectionStatus(Context context, int connectionStatus) {
        Intent intent = new Intent(ACTION_CONNECTION_STATUS);
        intent.putExtra(EXTRA_CONNECTION_STATUS, connectionStatus);
        context.sendBroadcast(intent);
    }

    @SuppressWarnings("unused")
    @Retention(RetentionPolicy.SOURCE)
    public @interface LoginRequestFailure {
    }


    public static class LoginRequestFailureCodes {
        public static final int COMMUNICATION_ERROR = 1;
        public static final int NUMBER_LOGIN_REQUIRED = 2;
        public static final int ALREADY_LOGGED_ON = 3;
    }

    /**
     * The action is the fully qualified name of IUniteService, and the explicit class name makes
     * the Intent usable with bindService.
     */
    public static Intent createUniteServiceBindingIntent() {
        final Intent intent = new Intent(IUniteService.class.getName());
        intent.setClassName(COMPONENT_PACKAGE, COMPONENT_CLASS);
        return intent;
    }
}
