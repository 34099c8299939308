/*
 * Retrofit service whose paths resolve against the client's base URL. Each call suspends and
 * returns the decoded response body.
 */
package vip.bkinopoisk.tv.data

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface KinoApi {
    @GET("api/shelf")
    suspend fun shelf(): ShelfResponse
    @GET("api/search")
    suspend fun search(@Query("q") query: String): SearchResponse
    @GET("api/watch/{id}")
    suspend fun watch(@Path("id") id: String): WatchResponse
}
