/*
 * Builds the body text for three one-time consent prompts, each gated by its own boolean
 * preference. Each show method reads its flag through SPUtil and returns null when the flag is
 * true. Otherwise it returns a ProtocolContent whose text is the flag's key and whose
 * spannableText is a styled SpanUtils result. In the opening paragraph, each agreement title is a
 * ClickableSpan that opens a web view through JumpUtil, and the same titles repeat later as plain
 * text. The methods here only read the flags, so content keeps being returned until true is stored
 * under that key.
 */
package com.torsavio.module.login.protocol

import android.app.Activity
import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.SpanUtils
import com.dorrenor.widget.toast.XToast
import com.venus.library.baselibrary.base.BaseApplication
import com.venus.library.baselibrary.cache.CommonCacheModel
import com.venus.library.baselibrary.utils.JumpUtil
import com.venus.library.util.storage.SPUtil

object ProtocolDialogs {


    /**
     * There is one preference key per prompt variant, and each is both read as the shown flag and
     * copied into ProtocolContent.text.
     */
    private const val lxDialogShowedKey = "PROTOCOL_LX_DIALOG_SHOWED"
    private const val brandDialogShowedKey = "PROTOCOL_BRAND_DIALOG_SHOWED"
    private const val appDialogShowedKey = "PROTOCOL_APP_DIALOG_SHOWED"


    /**
     * Uses caller-supplied URLs for all three links, captured when the text is built. The color
     * must be a color resource id because it is resolved with ContextCompat.getColor, so an
     * already resolved ARGB int would fail the resource lookup.
     */
    fun showAppDialog(
        activity: Activity?,
        appName:String,
        color:Int,
        userProtocol:String,
        legalProtocol:String,
        privacyProtocol:String
    ): ProtocolContent? {
        // The default is false, so a first run with no stored value builds the content.
        val dialogShowed = SPUtil.getBoolean(appDialogShowedKey, false)
        return if (dialogShowed) {
            // 协议已弹窗过

            null
        } else {
            ProtocolContent().apply {
                // The returned content carries the same key that was read above, so the receiver
                // can tell which flag it belongs to.
                text = appDialogShowedKey
                // Link color is resolved with the activity's application context, or with the
                // app-wide context when the activity is null.
                val finalContext = activity?.applicationContext ?: BaseApplication.getAppContext()
                // SpanUtils applies setClickSpan to the text appended just before it, so only the
                // first occurrence of each title is clickable.
                spannableText = SpanUtils()
                    .append("      感谢您信任并使用${appName}！我们依据最新法律法规、监管政策要求及业务实际情况，更新了")
                    .append("《软件使用协议》").setClickSpan(object : ClickableSpan() {
                        override fun onClick(p0: View) {
                            // This link opens only when an activity was passed, while the other
                            // two links in this method open regardless.
                            activity?.let{
                                JumpUtil.gotoWebview(userProtocol)
                            }

                        }

                        // Overriding without calling super replaces ClickableSpan's default
                        // styling, so links get the given color but no underline.
                        override fun updateDrawState(ds: TextPaint) {
                            ds.color = ContextCompat.getColor(finalContext, color)
                        }
                    })
                    .append("、")
                    .append("《免责声明》").setClickSpan(object : ClickableSpan() {
                        override fun onClick(p0: View) {
                            JumpUtil.gotoWebview(legalProtocol)
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            ds.color = ContextCompat.getColor(finalContext, color)
                        }
                    })
                    .append("、")
                    .append("《隐私协议》").setClickSpan(object : ClickableSpan() {
                        override fun onClick(p0: View) {
                            JumpUtil.gotoWebview(privacyProtocol)
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            ds.color = ContextCompat.getColor(finalContext, color)
                        }
                    }).append("，特此向您推送本提示。\n\n")
                    .append("      请您务必仔细阅读并透彻理解相关条款内容，在确认充分理解并同意后使用${appName}相关产品或服务。点击同意即代表您已阅读并同意")
                    .append("《软件使用协议》")
                    .append("、")
                    .append("《免责声明》")
                    .append("、")
                    .append("《隐私协议》")
                    .append("，如果您不同意，将有可能影响使用${appName}的产品和服务。\n\n")
                    .append("      我们将按法律法规要求，采取相应安全保护措施，尽力保护您的个人信息安全可控。")
                    .create()
            }
        }
    }

    /**
     * Same layout as showAppDialog but with two links, and their URLs are not parameters. They are
     * read from CommonCacheModel's common config at click time, so a config loaded after the text
     * was built still takes effect.
     */
    fun showBrandDialog(
        activity: Activity?,
        appName:String,
        color:Int,
    ): ProtocolContent? {
        // Uses its own key, so whether this prompt is shown is independent of the other two
        // variants.
        val dialogShowed = SPUtil.getBoolean(brandDialogShowedKey, false)

        return if (dialogShowed) {
            // 协议已弹窗过

            null
        } else {
            ProtocolContent().apply {
                text = brandDialogShowedKey
                val finalContext = activity?.applicationContext ?: BaseApplication.getAppContext()
                spannableText = SpanUtils()
                    .append("      感谢您信任并使用${appName}！我们依据最新法律法规、监管政策要求及业务实际情况，更新了")
                    .append("《用户服务协议》").setClickSpan(object : ClickableSpan() {
                        override fun onClick(p0: View) {
                            activity?.let{
                                // If the cached config has no user agreement URL, a toast is shown
                                // instead of opening anything. Like the first link in
                                // showAppDialog, this branch runs only with a non-null activity.
                                CommonCacheModel.getInstance().getCommonConfig().userPactUrl?.let {
                                    JumpUtil.gotoWebview(url = it)
                                } ?: XToast.show("网络开小差了，请稍后重试。")

                            }

                        }

                        override fun updateDrawState(ds: TextPaint) {
                            ds.color = ContextCompat.getColor(finalContext, color)
                        }
                    })
                    .append("、")
                    .append("《隐私政策》").setClickSpan(object : ClickableSpan() {
                        override fun onClick(p0: View) {
                            // This privacy URL lookup is not guarded by the activity check, so it
                            // runs even when activity was null.
                            CommonCacheModel.getInstance().getCommonConfig().privacyPactUrl?.let {
                                JumpUtil.gotoWebview(url = it)
                            } ?: XToast.show("网络开小差了，请稍后重试。")
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            ds.color = ContextCompat.getColor(finalContext, color)
                        }
                    }).append("，特此向您推送本提示。\n\n\n")
                    .append("      请您务必仔细阅读并透彻理解相关条款内容，在确认充分理解并同意后使用${appName}相关产品或服务。点击同意即代表您已阅读并同意")
                    .append("《用户服务协议》")
                    .append("、")
                    .append("《隐私政策》")
                    .append("，如果您不同意，将有可能影响使用${appName}的产品和服务。\n\n\n")
                    .append("      我们将按法律法规要求，采取相应安全保护措施，尽力保护您的个人信息安全可控。")
                    .create()
            }
        }
    }

    /**
     * Combines showBrandDialog's two config-based links with a third link to pProtocol, which is
     * passed in and fixed when the text is built. The three titles are joined as
     * first、second和third in both paragraphs.
     */
    fun showLxDialog(
        activity: Activity?,
        appName: String,
        color:Int,
        pProtocol: String
    ): ProtocolContent? {
        val dialogShowed = SPUtil.getBoolean(lxDialogShowedKey, false)
        return if (dialogShowed) {
            // 协议已弹窗过

            null
        } else {
            ProtocolContent().apply {
                text = lxDialogShowedKey
                val finalContext = activity?.applicationContext ?: BaseApplication.getAppContext()
                spannableText = SpanUtils()
                .append("      感谢您信任并使用${appName}！我们依据最新法律法规、监管政策要求及业务实际情况，更新了")
                .append("《用户服务协议》").setClickSpan(object : ClickableSpan() {
                    override fun onClick(p0: View) {
                        activity?.let{
                            CommonCacheModel.getInstance().getCommonConfig().userPactUrl?.let {
                                JumpUtil.gotoWebview(url = it)
                            } ?: XToast.show("网络开小差了，请稍后重试。")

                        }

                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = ContextCompat.getColor(finalContext, color)
                    }
                })
                .append("、")
                .append("《隐私政策》").setClickSpan(object : ClickableSpan() {
                    override fun onClick(p0: View) {
                        CommonCacheModel.getInstance().getCommonConfig().privacyPactUrl?.let {
                            JumpUtil.gotoWebview(url = it)
                        } ?: XToast.show("网络开小差了，请稍后重试。")

                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = ContextCompat.getColor(finalContext, color)
                    }
                })
                .append("和")
                .append("《个人信息共享说明》").setClickSpan(object : ClickableSpan() {
                    // Unlike the two links above, there is no activity or null check here, and
                    // pProtocol is non-null by its type.
                    override fun onClick(p0: View) {
                        JumpUtil.gotoWebview(pProtocol)
                    }
                    // Same color-only styling as the other links, resolved from finalContext on
                    // each redraw.
                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = ContextCompat.getColor(finalContext, color)
                    }
                }).append("，特此向您推送本提示。\n\n\n")
                .append("      请您务必仔细阅读并透彻理解相关条款内容，在确认充分理解并同意后使用${appName}相关产品或服务。点击同意即代表您已阅读并同意")
                .append("《用户服务协议》")
                .append("、")
                .append("《隐私政策》")
                .append("和")
                .append("《个人信息共享说明》")
                .append("，如果您不同意，将有可能影响使用${appName}的产品和服务。\n\n\n")
                .append("      我们将按法律法规要求，采取相应安全保护措施，尽力保护您的个人信息安全可控。")
                .create()
            }
        }

    }
}
