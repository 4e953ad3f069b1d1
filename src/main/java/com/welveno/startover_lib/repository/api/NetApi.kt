/*
 * Declares one suspending call that sends a parameter map to the login/doRegisterTourist path and
 * yields a BaseResponse wrapping a String.
 */
package com.welveno.startover_lib.repository.api

import com.welveno.startover_lib.net.BaseResponse
import unnamed.kt0
import unnamed.mo2
import unnamed.qx0
import unnamed.rj2

interface NetApi {
    @mo2("login/doRegisterTourist")
    @qx0
    @rj2
    suspend fun loginRegisterTourist(@kt0 params: HashMap<String, Any>): BaseResponse<String>


}
