/*
 * Retrofit calls to the user manager service for reading and setting the user's availability and
 * for searching users.
 */
package com.ralvenex.unite.rest.interfaces;

import com.ralvenex.unite.um.models.AvailabilityObject;
import com.ralvenex.unite.um.models.SearchUsersRequest;
import com.ralvenex.unite.um.models.SearchUsersResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface IUserManagerService {
    @GET("UserManagerService.svc/GetAvailabilityStatus")
    Call<AvailabilityObject> getAvailabilityStatus();

    /**
     * Sends an AvailabilityObject and receives the same type back, as getAvailabilityStatus does.
     */
    @POST("UserManagerService.svc/SetAvailabilityStatus")
    Call<AvailabilityObject> setAvailabilityStatus(@Body AvailabilityObject availability);

    @POST("UserManagerService.svc/SearchUsers")
    Call<SearchUsersResponse> searchUsers(@Body SearchUsersRequest request);
}
