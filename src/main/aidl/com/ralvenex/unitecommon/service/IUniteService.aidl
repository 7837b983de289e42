package com.ralvenex.unitecommon.service;

import com.ralvenex.unitecommon.elements.UniteAddress;
import com.ralvenex.unitecommon.elements.usd.UsdRequest;
import com.ralvenex.unitecommon.elements.usd.UsdStatusCode;
import com.ralvenex.unitecommon.elements.usp.UspMessage;
import com.ralvenex.unitecommon.service.IUniteServiceDeliveryStatusCallback;
import com.ralvenex.unitecommon.service.IUniteServiceRequestCallback;

interface IUniteService {
    UsdRequest generateUsdRequestFor(String receiver);
    UsdRequest generateUsdRequestTo(in UniteAddress destAddress);
    void sendUspMessage(in UsdRequest usdRequest, in UspMessage usp,
            IUniteServiceRequestCallback requestCallback, IUniteServiceDeliveryStatusCallback statusCallback);
    void reportUsdCompletion(in UsdRequest usdRequest);
    void reportUsdFailure(in UsdRequest usdRequest, in UsdStatusCode failure);
}
