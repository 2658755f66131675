/*
 * Starts the common-config request without waiting for its result, then either enters the app at
 * once or first shows a ProtocolDialog built from what ProtocolDialogs.showLxDialog returns. enter
 * picks the next screen from UserSession and closes this one, so it runs only after consent or
 * when no content comes back.
 */
package com.torsavio.module.business.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.fenrano.api.UserSession
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.constant.Constant
import com.torsavio.module.business.R
import com.torsavio.module.login.protocol.ProtocolDialog
import com.torsavio.module.login.protocol.ProtocolDialogs
import com.venus.library.baselibrary.cache.CommonCacheModel
import com.venus.library.baselibrary.http.LxHttpUtil
import com.venus.library.baselibrary.utils.JumpUtil
import com.venus.library.util.storage.SPUtil

/**
 * The launcher: the driver consents to the protocols once, then goes to the main screen when
 * signed in, or to sign-in.
 */
class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // The protocol links read the config when clicked
        LxHttpUtil.exec(LxApi.instance.getCommonConfig(), this, {
            it?.let { config -> CommonCacheModel.getInstance().saveCommonConfig(config) }
        }, {}, {})
        val content = ProtocolDialogs.showLxDialog(
            this, getString(R.string.app_name), R.color.colorPrimary, Constant.PrivacyPolicyUrls.personalInformationUrl
        )
        // A null content means no dialog is needed, so the app goes straight on.
        if (content == null) {
            enter()
        } else {
            ProtocolDialog(this, content, {
                // On agree, the content's text, when it is present, is stored as a true flag under
                // that key before entering; disagree only finishes.
                content.text?.let { SPUtil.putBoolean(it, true) }
                enter()
            }, { finish() }).show()
        }
    }

    private fun enter() {
        if (UserSession.getInstance().isLoggedIn) JumpUtil.gotoMainActivity() else JumpUtil.gotoPath("/login/mobile")
        // Finishing after either jump keeps the splash out of the back stack.
        finish()
    }
}
