package vip.bkinopoisk.tv.data

import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/** The server's base address is the system property `kino.api`, read on first use. */
object ApiModule {
    private val json = Json { ignoreUnknownKeys = true }

    val api: KinoApi by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty("kino.api").orEmpty())
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
            .create(KinoApi::class.java)
    }
}
