/*
 * Keeps one protobuf TCP client for the logged-in user and routes traffic through it. bind builds
 * the client with an auth string and reacts to its lifecycle callbacks. A successful bind posts
 * TcpBindSuccessEvent and asks TcpMsgCacheModel to resend cached failed messages, while incoming
 * pushes are reposted on EventBus as PushMsgEntity. Every send goes through sendMsgWithCallback,
 * so nothing leaves before bind or after unbind. reportLocation chooses which NettyMsgFactory
 * message to send from the session's work status, and callers share the lazy companion instance.
 */
package com.torsavio.module.basecommon.tcp

import android.content.Context
import androidx.annotation.Keep
import com.fenrano.api.UserSession
import com.torsavio.module.basecommon.entity.PushMsgEntity
import com.torsavio.module.basecommon.event.TcpBindSuccessEvent
import com.torsavio.module.basecommon.service.GetUserInfoIntentService
import com.venus.library.baselibrary.base.BaseApplication
import com.venus.library.baselibrary.config.EnvConfigManager
import com.venus.library.baselibrary.config.ParamConfig
import com.venus.library.baselibrary.entity.UserEntity
import com.venus.library.location.common.entity.VenusLocation
import com.venus.library.log.LogUtil
import com.venus.library.netty.callback.NettyMsgSendCallback
import com.venus.library.netty.data.NettyMsgEntity
import com.venus.library.netty.protobuf.NettyProtoBufClient
import org.greenrobot.eventbus.EventBus

/**
*     注释信息：TCP 连接管理类
*/
class TcpUtil {

	/**
	 * Private so the companion's lazy instance is the only way to get a TcpUtil.
	 */
	private constructor()

	private var tag = "TCP"
	/**
	 * Null until bind runs on a logged-in session, and again after unbind; sends and isConnected
	 * use safe calls, so while it is null they do nothing or report false.
	 */
	private var client: NettyProtoBufClient? = null

	/**
	 * 建立 TCP 连接
	 */
	fun bind(context: Context) {
		// If the session is not logged in, bind returns without touching the current client.
		if (UserSession.getInstance().isLoggedIn) {
			val host = EnvConfigManager.getTcpHost()
			val port = EnvConfigManager.getTcpPort()
			val brandNo = ParamConfig.getBrandNo()
			val token = UserSession.getInstance().cachedUser.token
			val uid = UserSession.getInstance().cachedUser.uid
			// For example, brand number B1, token t and uid 42 give "B1@t@42".
			val authContent = "${brandNo}@${token}@${uid}"
			
			client = NettyProtoBufClient.Builder()
				.enableDebug(false)
				.setAuthContent(authContent)
				.setHost(host, port)
				.setHeartbeatInterval(5)
				.build()
			client?.bind(context) {
				bindSuccess {
					LogUtil.i(tag, "bindSuccess")
					EventBus.getDefault().post(TcpBindSuccessEvent())
					// The resend's result code is not acted on.
					TcpMsgCacheModel.getInstance().resentFailMsg(object : SendFailCallback {
						override fun onResult(code: Int) {

						}
					})
				}

				bindFail {
					LogUtil.i(tag, "bindFail")
				}

				authError {
					LogUtil.i(tag, "authError")
					// An auth rejection starts the user-info refresh service and does not rebuild
					// the client here.
					GetUserInfoIntentService.start()
				}

				messageReceived {
					LogUtil.i(tag, "onMessageReceived:", it)
					// A message that needs confirmation is posted only after its ack is sent
					// successfully, so a failed ack means subscribers never see it; other messages
					// are posted at once.
					if (it.confirm) {
						client?.sendAck(it.id) {
							onResult { isSuccess, _ ->
								if (isSuccess) {
									// Here it is still the received message, because the ack
									// callback block takes no parameter of its own.
									postPushMsg(it)
								}
							}
						}
					} else {
						postPushMsg(it)
					}
				}

				close {
					LogUtil.i(tag, "close")
				}
			}
			LogUtil.i(tag, "bind tcp uid: ", uid)
		}
	}

	/**
	 * Only type, body and time are carried into the posted entity.
	 */
	private fun postPushMsg(msg: NettyMsgEntity) {
		val pushMsgEntity =
			PushMsgEntity(type = msg.type, body = msg.body, time = msg.time)
		EventBus
			.getDefault()
			.post(pushMsgEntity)
	}

	/**
	 * 断开 TCP 连接
	 */
	fun unbind(context: Context) {
		client?.unBind(context)
		// Clearing the field turns later sends into no-ops until the next bind.
		client = null
	}

	fun sendMsg(msgEntity: NettyMsgEntity) {
		sendMsgWithCallback(msgEntity) {
			onResult { isSuccess, _ ->
				if (isSuccess) {
					LogUtil.i(tag, "send success --> $msgEntity")
				} else {
					LogUtil.i(tag, "send fail --> $msgEntity")
				}
			}
		}
	}

	fun sendMsgWithCallback(msgEntity: NettyMsgEntity, function: (NettyMsgSendCallback.() -> Unit)?) {
		// A null function is passed through unchanged, and with no client the message is dropped
		// without any callback.
		client?.sendMsg(msgEntity, false, function)
	}

	fun reportLocation(locationEntity: VenusLocation) {
        // Returns before cachedUser is read while the session is not ready.
        if (!UserSession.getInstance().ready) return
		val context = BaseApplication.getAppContext()
		val cachedUser = UserSession.getInstance().cachedUser
		if (!UserSession.getInstance().isLoggedIn) {
			return
		}
		val driverStatus = cachedUser.driverStatus
		// Only drivers whose status equals NORMAL report location.
		if (UserEntity.DriverStatus.NORMAL.state != driverStatus) {
			return
		}
		when(UserSession.getInstance().workStatus) {
			UserEntity.WorkStatus.ONLINE -> {
				val onlineMsg = NettyMsgFactory.buildOnlineMsg(context, cachedUser, locationEntity)
				sendMsgWithCallback(
						onlineMsg
					) {
						onResult { isSuccess, _ ->
							if (isSuccess) {
								LogUtil.i(tag, "send success --> $onlineMsg")
							} else {
								LogUtil.i(tag, "send fail --> $onlineMsg")
							}
						}
					}
			}
			UserEntity.WorkStatus.OFFLINE -> {
				val offlineMsg = NettyMsgFactory.buildOfflineMsg(context, cachedUser, locationEntity)
				sendMsgWithCallback(
						offlineMsg
					) {
						onResult { isSuccess, _ ->
							if (isSuccess) {
								LogUtil.i(tag, "send success --> $offlineMsg")
							} else {
								LogUtil.i(tag, "send fail --> $offlineMsg")
							}
						}
					}
			}
			UserEntity.WorkStatus.ON_SERVICE -> {
				val order = UserSession.getInstance().order
				// Service reports are sent only when an order exists and its status is neither 9
				// nor 0.
				if (order != null
					&& order.orderStatus != 9
					&& order.orderStatus != 0
				) {
					val serviceMsg =
						NettyMsgFactory.buildServiceMsg(context, order, cachedUser, locationEntity)
					
					sendMsgWithCallback(
							serviceMsg
						) {
                            // The failure callback reads order, the order captured when the
                            // report was built, so the status check uses that order rather than
                            // whatever the session holds when the result arrives.
                            onResult { isSuccess, _ ->
                                // failed reports in order status 3 are cached to be resent after the next bind
                                if (!isSuccess && order.orderStatus == 3) {
                                    TcpMsgCacheModel.getInstance()
                                        .saveSendFailMsg(serviceMsg, locationEntity)
                                }
                                if (isSuccess) {
                                    LogUtil.i(tag, "send success --> $serviceMsg")
                                } else {
                                    LogUtil.i(tag, "send fail --> $serviceMsg")
                                }
                            }
						}
				}
			}
			// For both unknown states, an error is logged and no location is sent; any other work
			// status returns silently.
			UserEntity.WorkStatus.UNKNOWN_PASSIVE, UserEntity.WorkStatus.UNKNOWN_INITIATIVE -> {
				LogUtil.e(
					"司机状态未知，TCP 暂停上传位置信息"
				)
			}
			else -> return
		}
	}

	fun isConnected(): Boolean {
		// False both before the first bind and after unbind.
		return client?.isConnected() ?: false
	}

	fun logMessage(message: String) {
	}

	@Keep
	companion object {
		@get:JvmName("sharedInstance")
		val instance: TcpUtil by lazy { TcpUtil() }

		/**
		 * Returns the same lazily created instance, which Java callers also reach as
		 * sharedInstance().
		 */
		fun getInstance(): TcpUtil = instance
	}
}
