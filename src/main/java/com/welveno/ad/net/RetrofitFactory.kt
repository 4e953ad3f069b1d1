package com.welveno.ad.net

val api: AdApiService by lazy {
    RetrofitFactory.instance.create("https://report-api.example/", AdApiService::class.java)
}

/**
 * Maps every outcome of block to a Result: code 200 gives Success with data, any other code gives
 * Failure with msg, and any thrown Throwable gives Error.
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
        return Result.Error(e)
    }
}
