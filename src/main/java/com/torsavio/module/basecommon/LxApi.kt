/*
 * Declares the backend endpoints as a Retrofit service: each method's annotation gives the HTTP
 * verb and a path relative to the base URL, @Query arguments become URL query parameters and @Body
 * arguments become the request body. Each call returns an RxJava Single that emits one result once
 * subscribed. The companion builds the service through LxHttpUtil.create and keeps it until the
 * environment's base URL changes. Callers include ConfigHelper and BaseKoinActivity, and
 * MessageRepository receives one in its constructor.
 */
package com.torsavio.module.basecommon

import com.torsavio.module.basecommon.request.CancelOrderRequest
import com.torsavio.module.basecommon.request.CancelReasonRequest
import com.torsavio.module.basecommon.request.CoordinateRequest
import com.torsavio.module.basecommon.request.GeneratePresignedUrlRequest
import com.torsavio.module.basecommon.request.LoginRequest
import com.torsavio.module.basecommon.request.UpdateDriverClientRequest
import com.torsavio.module.basecommon.response.driver.AdResponse
import com.torsavio.module.basecommon.response.driver.AuditResultResponse
import com.torsavio.module.basecommon.response.driver.DriverProtocolResponse
import com.torsavio.module.basecommon.response.driver.DriverWorkStatusResponse
import com.torsavio.module.basecommon.response.driver.HealthReportRuleResponse
import com.torsavio.module.basecommon.response.driver.NavigationEnableResponse
import com.torsavio.module.basecommon.response.driver.QueryToolsResponse
import com.torsavio.module.basecommon.response.driver.StsResponse
import com.torsavio.module.basecommon.response.driver.TodaySummaryResponse
import com.torsavio.module.basecommon.response.message.PageResponse
import com.torsavio.module.basecommon.response.message.SystemMessage
import com.torsavio.module.basecommon.response.order.CancelOrderResponse
import com.torsavio.module.basecommon.response.order.CancelRuleCountResponse
import com.torsavio.module.basecommon.response.order.CancelRuleResponse
import com.torsavio.module.basecommon.response.order.OrderDetail
import com.torsavio.module.basecommon.response.order.OrderEntity
import com.torsavio.module.basecommon.response.order.OrderReportResponse
import com.torsavio.module.basecommon.response.order.OrderTrackResponse
import com.torsavio.module.basecommon.response.wallet.Bill
import com.torsavio.module.basecommon.response.wallet.BillConfig
import com.torsavio.module.basecommon.response.wallet.BillListResponse
import com.venus.library.activity.entity.ActivityDetail
import com.venus.library.baselibrary.cache.CommonCacheModel
import com.venus.library.baselibrary.entity.UserEntity
import com.venus.library.baselibrary.http.HttpResult
import com.venus.library.baselibrary.http.LxHttpUtil
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The driver backend. Every answer is an HttpResult whose code 0 is success.
 */
interface LxApi {
    /**
     * The login request is sent as the body, and the answer carries a UserEntity.
     */
    @POST("login")
    fun login(@Body request: LoginRequest): Single<HttpResult<UserEntity>>

    @GET("config/common")
    fun getCommonConfig(): Single<HttpResult<CommonCacheModel.CommonConfig>>

    /**
     * ConfigHelper.updateSts calls this and stores the returned bucket name before running its
     * callback.
     */
    @GET("config/sts")
    fun getSts(): Single<HttpResult<StsResponse>>

    @GET("driver/info")
    fun getDriverInfo(): Single<HttpResult<UserEntity>>

    /**
     * The protocols arrive as a map keyed by an integer.
     */
    @GET("driver/protocol")
    fun getDriverProtocol(): Single<HttpResult<Map<Int, DriverProtocolResponse>>>

    /**
     * DriverStatusConverter.toOrderEntity builds an OrderEntity from this response's order fields.
     */
    @GET("driver/work/status")
    fun queryDriverWorkStatus(): Single<HttpResult<DriverWorkStatusResponse>>

    /**
     * Start and stop both send a coordinate request, and their payload is typed Any.
     */
    @POST("driver/work/start")
    fun startWork(@Body request: CoordinateRequest): Single<HttpResult<Any>>

    @POST("driver/work/stop")
    fun stopWork(@Body request: CoordinateRequest): Single<HttpResult<Any>>

    @POST("driver/client")
    fun updateDriverClientId(@Body request: UpdateDriverClientRequest): Single<HttpResult<Any>>

    @GET("driver/health/rule")
    fun queryHealthReportRule(): Single<HttpResult<HealthReportRuleResponse>>

    /**
     * The city code is appended as a query parameter, e.g. cityCode 110100 gives
     * driver/navigation?cityCode=110100.
     */
    @GET("driver/navigation")
    fun queryNavigationEnableState(@Query("cityCode") cityCode: String): Single<HttpResult<NavigationEnableResponse>>

    @GET("driver/summary/today")
    fun getTodaySummary(): Single<HttpResult<TodaySummaryResponse>>

    @GET("driver/tools")
    fun queryTools(): Single<HttpResult<List<QueryToolsResponse>>>

    @GET("driver/ads")
    fun getAds(@Query("type") type: Int): Single<HttpResult<List<AdResponse>>>

    @GET("driver/audit")
    fun getAuditResult(): Single<HttpResult<AuditResultResponse>>

    /**
     * pageNum and pageSize select one page of system messages, wrapped in a PageResponse.
     */
    @GET("message/list")
    fun getMessageList(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int): Single<HttpResult<PageResponse<SystemMessage>>>

    @POST("message/read/all")
    fun updateAllReadMsg(): Single<HttpResult<Any>>

    /**
     * Both the activity id and the activity date are sent as query strings.
     */
    @GET("activity/detail")
    fun getActivityDetail(@Query("activityId") activityId: String, @Query("activityDate") activityDate: String): Single<HttpResult<ActivityDetail>>

    /**
     * Answers a list of URL strings for the request's files.
     */
    @POST("file/presigned")
    fun generatePresignedUrl(@Body request: GeneratePresignedUrlRequest): Single<HttpResult<List<String>>>

    /**
     * Answers a single OrderEntity.
     */
    @GET("order/current")
    fun currentOrders(): Single<HttpResult<OrderEntity>>

    @GET("order/detail")
    fun orderDetail(@Query("orderNo") orderNo: String): Single<HttpResult<OrderDetail>>

    @GET("order/track")
    fun orderTrack(@Query("orderNo") orderNo: String): Single<HttpResult<OrderTrackResponse>>

    @GET("order/cancel/rule")
    fun cancelRule(@Query("orderNo") orderNo: String): Single<HttpResult<CancelRuleResponse>>

    @GET("order/cancel/count")
    fun cancelRuleCount(@Query("ruleId") ruleId: String): Single<HttpResult<CancelRuleCountResponse>>

    /**
     * Cancelling takes a request body and answers a CancelOrderResponse; the reason is posted
     * separately through updateCancelReason.
     */
    @POST("order/cancel")
    fun cancelOrder(@Body request: CancelOrderRequest): Single<HttpResult<CancelOrderResponse>>

    @POST("order/cancel/reason")
    fun updateCancelReason(@Body request: CancelReasonRequest): Single<HttpResult<Any>>

    @GET("order/report")
    fun orderReport(@Query("orderNo") orderNo: String): Single<HttpResult<OrderReportResponse>>

    @GET("wallet/bill/config")
    fun billConfig(): Single<HttpResult<BillConfig>>

    @GET("wallet/bill/list")
    fun billList(
        @Query("startDate") startDate: Long,
        @Query("endDate") endDate: Long,
        @Query("inOut") inOut: Int,
        @Query("types") types: String?,
        @Query("categories") categories: String?,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): Single<HttpResult<BillListResponse>>

    @GET("wallet/bill/detail")
    fun transNoDetail(@Query("transNo") transNo: String): Single<HttpResult<Bill>>

    /**
     * Caches the built service together with the base URL it was built for.
     */
    companion object {
        private var api: LxApi? = null
        private var baseUrl: String? = null

        // One service per backend address; the address comes from the env setting
        val instance: LxApi
            get() {
                // Read on every access, so a changed environment is picked up the next time
                // instance is used.
                val url = com.venus.library.baselibrary.config.EnvConfigManager.getBaseUrl()
                // The first access, or a URL that differs from the cached one, builds a new
                // service: after a switch from address A to B the next access creates one, and
                // while the address stays B it is reused.
                if (api == null || url != baseUrl) {
                    api = LxHttpUtil.create(LxApi::class.java)
                    baseUrl = url
                }
                // Non-null here because the branch above assigns it whenever it was null.
                return api!!
            }
    }
}
