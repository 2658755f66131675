// Stand-in for the maker's base SDK: exec as an extension, with an optional error tip.
package com.venus.library.baselibrary.http

import android.widget.Toast
import androidx.lifecycle.LifecycleOwner
import com.venus.library.baselibrary.base.BaseApplication
import com.venus.library.http.entity.VenusApiException
import com.venus.library.http.entity.VenusHttpError

fun <T> io.reactivex.Single<HttpResult<T>>.exec(
    owner: LifecycleOwner?,
    onSuccess: (T?) -> Unit,
    onError: (VenusHttpError) -> Unit,
    onApiError: (VenusApiException) -> Unit,
    noTipIfException: Boolean = false
) = LxHttpUtil.exec(this, owner, onSuccess, {
    if (!noTipIfException) tip(it.msg)
    onError(it)
}, {
    if (!noTipIfException) tip(it.msg)
    onApiError(it)
})

private fun tip(msg: String?) {
    if (!msg.isNullOrEmpty()) Toast.makeText(BaseApplication.getAppContext(), msg, Toast.LENGTH_SHORT).show()
}
