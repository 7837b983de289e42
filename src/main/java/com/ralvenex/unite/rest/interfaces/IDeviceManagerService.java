package com.ralvenex.unite.rest.interfaces;

import com.ralvenex.unite.utilities.Constants;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;

public interface IDeviceManagerService {
    /** Reachability probe; OkHttpClientProvider sends it on the primary network only. */
    @GET(Constants.GET_SERVER_STATUS_ENDPOINT)
    Call<ResponseBody> getStatus();
}
