// Stand-in for the sign-in module (sign-in is not rebuilt): one plain screen that signs in through
// the backend, and the two other sign-in routes, whose screens are only named.
package login

import android.app.Activity
import android.os.Bundle
import android.widget.EditText
import com.alibaba.android.arouter.facade.annotation.Route
import com.fenrano.api.UserSession
import com.fenrano.api.onClick
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.request.LoginRequest
import com.torsavio.module.business.R
import com.venus.library.baselibrary.base.SkioActivity
import com.venus.library.baselibrary.http.exec
import com.venus.library.baselibrary.utils.JumpUtil

@Route(path = "/login/mobile")
class MobileLoginActivity : SkioActivity() {
    override fun getLayoutId() = R.layout.activity_login

    override fun getBarTitle(): String = getString(R.string.str_login)

    override fun registerListener() {
        findViewById<android.view.View>(R.id.btn_login).onClick {
            val mobile = findViewById<EditText>(R.id.et_mobile).text.toString()
            val code = findViewById<EditText>(R.id.et_code).text.toString()
            LxApi.instance.login(LoginRequest(mobile, code)).exec(this, {
                it?.let { user ->
                    UserSession.getInstance().saveUser(user)
                    JumpUtil.gotoMainActivity()
                    finish()
                }
            }, {}, {})
        }
    }
}

@Route(path = "/login/code")
class CodeLoginActivity : Activity()

@Route(path = "/login/register")
class RegisterActivity : Activity()
