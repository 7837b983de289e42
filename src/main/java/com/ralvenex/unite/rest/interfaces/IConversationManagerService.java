/*
 * Retrofit declaration of one POST that sends an array of conversation update requests as the body
 * and expects an array of responses back.
 */
package com.ralvenex.unite.rest.interfaces;

import com.ralvenex.unite.am.models.ConversationUpdateRequest;
import com.ralvenex.unite.am.models.ConversationUpdateResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface IConversationManagerService {
    @POST("ConversationManagerService.svc/ConversationUpdate")
    Call<ConversationUpdateResponse[]> conversationUpdate(@Body ConversationUpdateRequest[] request);
}
