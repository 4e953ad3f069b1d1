package com.welveno.ad.net

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit
import kotlin.coroutines.cancellation.CancellationException

internal val api: AdApiService by lazy {
    RetrofitFactory.instance.create("https://report-api.example/", AdApiService::class.java)
}

/**
 * Maps every outcome of block to a Result: code 200 gives Success with data, any other code gives
 * Failure with msg, and any other thrown Throwable gives Error; cancellation is passed on.
 */
suspend fun <T : Any> execute(block: suspend () -> BaseResponse<T>): Result<T> {
    try {
        val response = block()
        return when (response.code) {
            200 -> Result.Success(response.data)
            else -> {
                Result.Failure(response.msg)
            }
        }
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        return Result.Error(e)
    }
}

/**
 * Builds the Retrofit services of the ad and red-packet modules. The system property
 * [SERVER_PROPERTY] (for example http://127.0.0.1:8080) sends every request's scheme, host and port
 * there instead of the host the service names; without it requests go where they name.
 */
class RetrofitFactory private constructor() {

    /** Shared by every service, so they share one connection pool and dispatcher. */
    private val baseClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .addInterceptor(::redirect)
        .build()

    fun <T> create(baseUrl: String, service: Class<T>, vararg interceptors: Interceptor): T {
        val client = baseClient.newBuilder()
        interceptors.forEach { client.addInterceptor(it) }
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client.build())
            .addConverterFactory(CustomConverterFactory.create())
            .build()
            .create(service)
    }

    private fun redirect(chain: Interceptor.Chain): okhttp3.Response {
        val server = System.getProperty(SERVER_PROPERTY)?.let { HttpUrl.parse(it) }
            ?: return chain.proceed(chain.request())
        val url = chain.request().url().newBuilder()
            .scheme(server.scheme()).host(server.host()).port(server.port()).build()
        return chain.proceed(chain.request().newBuilder().url(url).build())
    }

    companion object {
        const val SERVER_PROPERTY = "welveno.server"

        val instance: RetrofitFactory by lazy { RetrofitFactory() }
    }
}
