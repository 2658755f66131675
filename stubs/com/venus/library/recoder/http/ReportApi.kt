// Stand-in for the maker's audio recorder library: the backend call that reports an uploaded recording.
package com.venus.library.recoder.http

import com.venus.library.baselibrary.http.HttpResult
import io.reactivex.Single
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

interface ReportApi {
    @POST("recorder/report")
    fun reportUrl(@Query("orderId") orderId: String?, @Body body: RequestBody): Single<HttpResult<Any>>
}
