package com.ralvenex.unite.rest.interfaces;

import com.ralvenex.unite.dm.models.DiscoveryResponse;
import com.ralvenex.unite.dm.models.ResourceInfo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ISystemManagerService {
    /** Lists the resources; each item is fetched from SystemManagerService.svc/Resource/{type}/{name}/{item}. */
    @GET("SystemManagerService.svc/GetResources")
    Call<ResourceInfo> getResources();

    /** Asks the site given by the user (already the base URL) for its settings. */
    @GET("SystemManagerService.svc/SystemDiscovery")
    Call<DiscoveryResponse> systemDiscovery(@Query("siteUrl") String siteUrl);
}
