// Stand-in for the maker's base SDK: the signed-in driver and the work status, kept in SPUtil.
package com.venus.library.baselibrary.cache

import com.venus.library.baselibrary.entity.UserEntity
import com.venus.library.util.storage.SPUtil

class UserCacheModel private constructor() {
    val user: UserEntity
        get() = SPUtil.getObject(USER_KEY, UserEntity::class.java) ?: UserEntity()
    val isLogin: Boolean
        get() = !user.token.isNullOrEmpty()
    val isUserAuthSuccess: Boolean
        get() = user.auditStatus == UserEntity.AuthStatus.AUTH_SUCCESS.state

    fun getWorkStatus(): UserEntity.WorkStatus =
        SPUtil.getObject(WORK_STATUS_KEY, String::class.java)?.let { UserEntity.WorkStatus.valueOf(it) }
            ?: UserEntity.WorkStatus.UNKNOWN_PASSIVE

    fun setWorkStatus(status: UserEntity.WorkStatus) = SPUtil.saveObject(WORK_STATUS_KEY, status.name)

    // A new sign-in (login) starts with an unknown status that the main screen queries; a
    // refresh of the driver's data keeps the status. A refresh without a token keeps the old one.
    fun saveUser(user: UserEntity, login: Boolean) {
        if (user.token == null) user.token = this.user.token
        SPUtil.saveObject(USER_KEY, user)
        if (login) setWorkStatus(UserEntity.WorkStatus.UNKNOWN_PASSIVE)
    }

    fun clearUser() {
        SPUtil.saveObject(USER_KEY, null)
        setWorkStatus(UserEntity.WorkStatus.UNKNOWN_PASSIVE)
    }

    companion object {
        private const val USER_KEY = "user"
        private const val WORK_STATUS_KEY = "work_status"
        private val instance = UserCacheModel()

        @JvmStatic
        fun getInstance() = instance
    }
}
