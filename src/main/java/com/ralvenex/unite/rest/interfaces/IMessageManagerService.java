/*
 * Retrofit declarations for the alert operations of the message manager service. Each method only
 * describes an HTTP call, and nothing is sent until the caller executes or enqueues the returned
 * Call. All but getSystemStatus are POSTs, and the converter set on the Retrofit instance
 * serializes each request object as the body. Several operations come in a full and a Lite form
 * that share a path prefix and a reply type.
 */
package com.ralvenex.unite.rest.interfaces;

import com.ralvenex.unite.am.models.AlertDeleteResponse;
import com.ralvenex.unite.am.models.AlertUpdateLiteRequest;
import com.ralvenex.unite.am.models.AlertUpdateRequest;
import com.ralvenex.unite.am.models.AlertUpdateResponse;
import com.ralvenex.unite.am.models.AxessListAlertResponse;
import com.ralvenex.unite.am.models.DeliveredRequest;
import com.ralvenex.unite.am.models.DeliveredResponse;
import com.ralvenex.unite.am.models.GetAlertImageRequest;
import com.ralvenex.unite.am.models.GetAlertRequest;
import com.ralvenex.unite.am.models.GetAlertResponse;
import com.ralvenex.unite.am.models.ListAlertRequest;
import com.ralvenex.unite.am.models.PagingDeleteRequestItem;
import com.ralvenex.unite.am.models.ResponseDataRequest;
import com.ralvenex.unite.am.models.unite.SystemStatusErrorResponseObject;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Alerts on the server. Paths resolve under the site URL; the session and locale headers are added
 * by OkHttpClientProvider.
 */
public interface IMessageManagerService {
    /**
     * The reply is a JSON array, hence the array return type.
     */
    @POST("MessageManagerService.svc/MessageList")
    Call<AxessListAlertResponse[]> messageList(@Body ListAlertRequest request);

    @POST("MessageManagerService.svc/MessageGet2")
    Call<GetAlertResponse> messageGet2(@Body GetAlertRequest request);

    /** Short JSON keys; only sent over DECT. */
    @POST("MessageManagerService.svc/MessageGet2Lite")
    Call<GetAlertResponse> messageGet2Lite(@Body GetAlertRequest request);

    @POST("MessageManagerService.svc/MessageDelivered")
    Call<DeliveredResponse[]> messageDelivered(@Body DeliveredRequest request);

    @POST("MessageManagerService.svc/MessageUpdate")
    Call<AlertUpdateResponse> messageUpdate(@Body AlertUpdateRequest request);

    @POST("MessageManagerService.svc/MessageUpdateLite")
    Call<AlertUpdateResponse> messageUpdateLite(@Body AlertUpdateLiteRequest request);

    /**
     * Takes a list, not a wrapper object, so the body is a bare JSON array of items.
     */
    @POST("MessageManagerService.svc/DeleteByIds")
    Call<AlertDeleteResponse[]> deleteByIds(@Body List<PagingDeleteRequestItem> request);

    /**
     * Call<Void> discards any reply body, so success is read only from the HTTP status.
     */
    @POST("MessageManagerService.svc/MessageResponseData")
    Call<Void> messageResponsedata(@Body ResponseDataRequest request);

    /** The body is the raw image. */
    @POST("MessageManagerService.svc/MessageDownloadImage")
    Call<ResponseBody> messageDownloadImage(@Body GetAlertImageRequest request);

    /**
     * A GET without parameters, so no body is sent.
     */
    @GET("MessageManagerService.svc/GetSystemStatus")
    Call<SystemStatusErrorResponseObject> getSystemStatus();
}
