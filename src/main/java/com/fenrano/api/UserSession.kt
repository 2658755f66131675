/*
 * Holds one process-wide session object for the signed-in user: location, the current order,
 * service flags and lazily loaded values. Work status, login and user data are read from and
 * written to UserCacheModel, while bill config and new-message state are stored through SPUtil and
 * kept in memory once read or saved. Every status setter except setUnknownPassive also drops the
 * current order, and startService stores the order before marking the status ON_SERVICE.
 */
package com.fenrano.api

import androidx.lifecycle.LifecycleOwner
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.constant.Constant
import com.torsavio.module.basecommon.entity.NewMessageEntity
import com.torsavio.module.basecommon.response.order.OrderEntity
import com.torsavio.module.basecommon.response.wallet.BillConfig
import com.venus.library.baselibrary.cache.BuildInfoCacheModel
import com.venus.library.baselibrary.cache.UserCacheModel
import com.venus.library.baselibrary.entity.UserEntity
import com.venus.library.baselibrary.http.LxHttpUtil
import com.venus.library.location.common.entity.VenusLocation
import com.venus.library.util.storage.SPUtil

class UserSession private constructor() {
    companion object {

        /**
         * Renaming the Java getter keeps it from clashing with the explicit static getInstance()
         * below, which would otherwise compile to the same JVM signature.
         */
        @get:JvmName("sharedInstance")
        val instance: UserSession by lazy { UserSession() }

        @JvmStatic
        fun getInstance(): UserSession = instance
    }

    var location: VenusLocation? = null
    var isInService: Boolean = false
    var isEnabled: Boolean = false
    var isLoaded: Boolean = false
    var healthReportEnabled: Boolean? = null
    private var brandNoCache: String? = null
    /**
     * Read from build info on first access, with all double quotes removed and the result cached,
     * so a stored value of "\"X\"" yields X.
     */
    val brandNo: String
        get() {
            var value = brandNoCache
            if (value == null) {
                value = readBrandNo()
                brandNoCache = value
            }
            return value
        }
    var order: OrderEntity? = null
        private set
    var ready: Boolean = true
    val isUserAuthed: Boolean
        get() = UserCacheModel.getInstance().isUserAuthSuccess
    val isLoggedIn: Boolean
        get() = UserCacheModel.getInstance().isLogin
    val cachedUser: UserEntity
        get() = UserCacheModel.getInstance().user
    // Falls back to the persisted config without caching it
    var billConfig: BillConfig? = null
        get() = field ?: SPUtil.getObject(Constant.ConfigKeys.billConfigKey, BillConfig::class.java)
        private set

    private fun readBrandNo(): String {
        return BuildInfoCacheModel.getInstance().getBuildInfo("BRAND_NO_PRO").replace("\"", "")
    }

    fun setUnknownInitiative() {
        UserCacheModel.getInstance().setWorkStatus(UserEntity.WorkStatus.UNKNOWN_INITIATIVE)
        order = null
    }

    fun setOffline() {
        UserCacheModel.getInstance().setWorkStatus(UserEntity.WorkStatus.OFFLINE)
        order = null
    }

    fun setOnline() {
        UserCacheModel.getInstance().setWorkStatus(UserEntity.WorkStatus.ONLINE)
        order = null
    }

    /**
     * Unlike the other status setters, this one leaves the current order in place.
     */
    fun setUnknownPassive() {
        UserCacheModel.getInstance().setWorkStatus(UserEntity.WorkStatus.UNKNOWN_PASSIVE)
    }

    fun clearLocation() {
        location = null
    }

    fun clearOrder() {
        order = null
    }

    fun logout() {
        UserCacheModel.getInstance().clearUser()
        val entity = NewMessageEntity()
        SPUtil.saveObject(Constant.ConfigKeys.newMessageKey, entity)
        // Resetting the in-memory copy as well keeps the newMessage getter from returning the
        // previous user's state.
        newMessageCache = entity
    }

    fun startService(order: OrderEntity) {
        // The order is stored before the status changes, so the session already holds it once the
        // status reads ON_SERVICE.
        this.order = order
        UserCacheModel.getInstance().setWorkStatus(UserEntity.WorkStatus.ON_SERVICE)
    }

    val workStatus: UserEntity.WorkStatus
        get() = UserCacheModel.getInstance().getWorkStatus()

    // Queries the rule only while the enabled flag is still unknown, then caches it
    fun fetchHealthReportRule(
        api: LxApi,
        owner: LifecycleOwner?,
        onSuccess: (() -> Unit)? = {},
        onFail: (() -> Unit)? = {}
    ) {
        // Null means not yet known, so the server is asked; true calls onSuccess at once and false
        // calls onFail. The flag is set only in the success callback, and a null response counts
        // as disabled. The error and completion handlers are empty, so a failed request leaves the
        // flag null, calls neither callback and lets the next call retry.
        if (instance.healthReportEnabled == null) {
            LxHttpUtil.exec(api.queryHealthReportRule(), owner, {
                instance.healthReportEnabled = it?.enable == true
                onSuccess?.invoke()
            }, {
            }, {
            })
        } else if (instance.healthReportEnabled == true) {
            onSuccess?.invoke()
        } else {
            onFail?.invoke()
        }
    }

    private var newMessageCache: NewMessageEntity? = null
    val newMessage: NewMessageEntity
        get() {
            var entity = newMessageCache
            if (entity == null) {
                // If nothing is stored, a fresh entity is used and cached in memory, but it is not
                // saved.
                entity = SPUtil.getObject(Constant.ConfigKeys.newMessageKey, NewMessageEntity::class.java) ?: NewMessageEntity()
                newMessageCache = entity
            }
            return entity
        }

    fun saveUser(user: UserEntity, online: Boolean = true) {
        UserCacheModel.getInstance().saveUser(user, online)
    }

    var authFlag: Boolean = false

    fun saveBillConfig(billConfig: BillConfig) {
        SPUtil.saveObject(Constant.ConfigKeys.billConfigKey, billConfig)
        // Writing the backing field stops the getter from reading SPUtil again.
        this@UserSession.billConfig = billConfig
    }
}
