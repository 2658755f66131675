// Stand-in for the maker's base SDK: Retrofit services on the configured backend and the
// subscription of their answers, with the loading dialog and the owner's lifecycle.
package com.venus.library.baselibrary.http

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.venus.library.baselibrary.cache.UserCacheModel
import com.venus.library.baselibrary.config.EnvConfigManager
import com.venus.library.baselibrary.event.TokenExpiredEvent
import com.venus.library.http.entity.VenusApiException
import com.venus.library.http.entity.VenusHttpError
import com.venus.library.http.extens.async
import com.venus.library.http.util.VenusTimeManager
import com.venus.library.util.json.MoshiFactory
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import okhttp3.OkHttpClient
import org.greenrobot.eventbus.EventBus
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

object LxHttpUtil {
    // The backend answers this code when the token is not (or no longer) valid
    const val CODE_TOKEN_EXPIRED = 401

    private val client by lazy {
        OkHttpClient.Builder()
            .addInterceptor { chain ->
                val token = UserCacheModel.getInstance().user.token.orEmpty()
                chain.proceed(chain.request().newBuilder().header("token", token).build())
            }
            .addNetworkInterceptor { chain ->
                chain.proceed(chain.request()).also { response ->
                    response.headers().getDate("Date")?.let {
                        VenusTimeManager.INSTANCE.offset = it.time - System.currentTimeMillis()
                    }
                }
            }
            .build()
    }

    fun <T> create(service: Class<T>): T = Retrofit.Builder()
        .baseUrl(EnvConfigManager.getBaseUrl())
        .client(client)
        .addConverterFactory(MoshiConverterFactory.create(MoshiFactory.build()))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(service)

    @JvmStatic
    fun <T> exec(single: Single<HttpResult<T>>, owner: LifecycleOwner?, onNext: (T?) -> Unit,
                 onHttpError: (VenusHttpError) -> Unit, onApiError: (VenusApiException) -> Unit) =
        exec(single, owner, null as Dialog?, onNext, onHttpError, onApiError)

    @JvmStatic
    fun <T> exec(single: Single<HttpResult<T>>, owner: LifecycleOwner?, showLoading: Boolean, onNext: (T?) -> Unit,
                 onHttpError: (VenusHttpError) -> Unit, onApiError: (VenusApiException) -> Unit) =
        exec(single, owner, if (showLoading && owner is Activity) ProgressDialog(owner) else null, onNext, onHttpError, onApiError)

    fun <T> exec(single: Single<HttpResult<T>>, owner: LifecycleOwner?, dialog: Dialog?, onNext: (T?) -> Unit,
                 onHttpError: (VenusHttpError) -> Unit, onApiError: (VenusApiException) -> Unit): Disposable {
        dialog?.show()
        val disposable = single.async().doFinally { dialog?.dismiss() }.subscribe({
            if (it.isSuccess) onNext(it.data) else apiError(VenusApiException(it.code ?: -1, it.msg), onApiError)
        }, {
            if (it is VenusApiException) apiError(it, onApiError)
            else onHttpError(VenusHttpError((it as? HttpException)?.code() ?: -1, it.message))
        })
        owner?.lifecycle?.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) disposable.dispose()
            }
        })
        return disposable
    }

    private fun apiError(e: VenusApiException, onApiError: (VenusApiException) -> Unit) {
        if (e.code == CODE_TOKEN_EXPIRED) EventBus.getDefault().post(TokenExpiredEvent(true, e.msg))
        onApiError(e)
    }
}
