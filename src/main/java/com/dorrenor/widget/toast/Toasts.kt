package com.dorrenor.widget.toast

import android.content.Context
import android.widget.Toast
import com.venus.library.baselibrary.base.BaseApplication

/** Short toasts on the application context. The other toast objects hand on to this one. */
object ToastUtils {
    /**
     * Type 0 marks a plain message.
     */
    fun show(msg: CharSequence?) = showWithType(msg, 0)

    // type is the caller's kind of message (3 for errors); a plain Toast shows them alike.
    fun showWithType(msg: CharSequence?, type: Int) =
        Toast.makeText(BaseApplication.getAppContext(), msg, Toast.LENGTH_SHORT).show()
}

object ToastUtil {
    /** Callers pass their context; the toast uses the application's. */
    @JvmStatic fun show(context: Context, msg: CharSequence?) = ToastUtils.show(msg)
    @JvmStatic fun show(msg: CharSequence?) = ToastUtils.show(msg)
}

/**
 * Every method hands on to ToastUtils, so all toasts look the same.
 */
object SkioToast {
    fun show(msg: CharSequence?) = ToastUtils.show(msg)
    fun showWithType(msg: CharSequence?, type: Int) = ToastUtils.showWithType(msg, type)
}

object XToast {
    fun show(msg: CharSequence?) = ToastUtils.show(msg)
}
