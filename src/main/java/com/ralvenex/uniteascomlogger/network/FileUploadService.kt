/*
 * Declares one Retrofit upload call that posts a request body with a session id header and a
 * filename query parameter.
 */
package com.ralvenex.uniteascomlogger.network

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface FileUploadService {
    /**
     * The path is relative, so it is resolved against the base url given to the Retrofit builder.
     */
    @POST("SystemManagerService.svc/LogFileUpload")
    fun upload(@Header("SessionId") sessionId: String, @Query("filename") filename: String, @Body file: RequestBody): Call<ResponseBody>
}
