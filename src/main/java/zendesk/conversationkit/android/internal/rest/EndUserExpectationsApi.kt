/*
 * Declares a Retrofit endpoint that fetches the expected wait time for one conversation, sending
 * the caller's authorisation value as a header.
 */
package zendesk.conversationkit.android.internal.rest

import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Path
import zendesk.conversationkit.android.model.WaitTimeDataResponse

internal interface EndUserExpectationsApi {

    @GET("api/services/end_user_connector/wait_time/conversations/{conversationId}")
    @Headers("Content-Type:application/json")
    suspend fun getWaitTime(
        @Header(AUTHORISATION_HEADER_NAME) authorisation: String,
        @Path("conversationId") conversationId: String
    ): WaitTimeDataResponse

    companion object {
        private const val AUTHORISATION_HEADER_NAME = "Authorization"
    }
}
