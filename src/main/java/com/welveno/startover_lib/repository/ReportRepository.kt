/*
 * Sends each report or config call through reportApi, wrapping it in request so callers get a
 * Result typed by the bean that endpoint returns. Every method suspends, so it must be called from
 * a coroutine, and the object holds no state, so calls can run in any order.
 */
package com.welveno.startover_lib.repository

import com.welveno.startover_lib.net.Result
import com.welveno.startover_lib.net.reportApi
import com.welveno.startover_lib.net.request
import com.welveno.startover_lib.repository.bean.AdConfigBean
import com.welveno.startover_lib.repository.bean.BlackBean
import com.welveno.startover_lib.repository.bean.ReportIpBean
import com.welveno.startover_lib.repository.bean.ServiceTimeBean

/**
 * 上报请求仓库
 */
object ReportRepository {

    /**
     * 事件上报
     */
    suspend fun eventReport(params: HashMap<String, Any> = hashMapOf()): Result<Any> {
        // The default argument builds a new empty map on each call, so leaving out params sends no
        // keys and no map is shared between calls.
        return request {
            reportApi.eventReport(params)
        }
    }

    /**
     * 获取黑名单id
     */
    suspend fun getBlackId(params: HashMap<String, Any> = hashMapOf()): Result<BlackBean> {
        return request {
            reportApi.getBlackId(params)
        }
    }

    /**
     * 获取广告开关(V4)
     */
    suspend fun getAdSwitchV4(params: HashMap<String, String> = hashMapOf()): Result<AdConfigBean> {
        return request {
            // V4 and V5 differ only in the reportApi endpoint they call; both take string-only
            // params and return AdConfigBean.
            reportApi.getAdSwitchV4(params)
        }
    }

    /**
     * 获取广告开关(V5)
     */
    suspend fun getAdSwitchV5(params: HashMap<String, String> = hashMapOf()): Result<AdConfigBean> {
        return request {
            reportApi.getAdSwitchV5(params)
        }
    }

    /**
     * 系统信息上报
     */
    suspend fun reportSysInfo(params: HashMap<String, String> = hashMapOf()): Result<Any> {
        return request {
            reportApi.reportSysInfo(params)
        }
    }

    /**
     * 获取服务器时间
     */
    suspend fun getTime(params: HashMap<String, Any> = hashMapOf()): Result<ServiceTimeBean> {
        return request {
            reportApi.getTime(params)
        }
    }

    /**
     * ip上报
     */
    suspend fun doReportIpReport(params: HashMap<String, Any> = hashMapOf()): Result<ReportIpBean> {
        return request {
            // The params map reaches reportApi unchanged; this layer adds no fields.
            reportApi.doReportIpReport(params)
        }
    }
}
