package com.welveno.startover_lib.net

import java.util.HashMap

open class NetRepository : BaseRepository {
    /**
     * Sends the given parameters through the tourist registration endpoint.
     */
    suspend fun doRingGetRingInfo(params: @JvmSuppressWildcards HashMap<String, Any>): Result<String?> {
        return request({ apiService.loginRegisterTourist(params) })
    }
}
