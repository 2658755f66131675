/*
 * Keeps an in-memory page of messages for observers, fed by EventBus message events and by
 * repository queries. Incoming messages with a cover picture first swap that value for the first
 * URL returned by the API, then are saved; others are saved at once. Saves run on IO, skip known
 * message numbers, clear older pinned messages when the new one is pinned, then publish the entry;
 * once the list passes pageSize the oldest entry is deleted. onCleared cancels every coroutine and
 * ends the EventBus registration made in init.
 */
package com.torsavio.module.business.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.blankj.utilcode.util.TimeUtils
import com.fenrano.api.MessageRepository
import com.fenrano.api.UserSession
import com.torsavio.module.basecommon.entity.MessageEntity
import com.torsavio.module.basecommon.request.GeneratePresignedUrlRequest
import com.venus.library.baselibrary.event.TokenExpiredEvent
import com.venus.library.baselibrary.http.exec
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MessageViewModel(messageRepository: MessageRepository) : ViewModel(), CoroutineScope {
    /**
     * Holds the whole page after loadAll but only a one-item list after each save, so observers
     * receive both shapes.
     */
    var messages = MutableLiveData<List<MessageEntity>>()
    /**
     * Set to the entry just removed by deleteMessage, not to the newest message.
     */
    var latestMessage = MutableLiveData<MessageEntity>()
    var saveResult = MutableLiveData<Pair<Int, Long>>()

    /**
     * Newest entry sits at index 0; it is changed only on Main, after the IO work ends.
     */
    private var messageList: MutableList<MessageEntity> = mutableListOf()

    private val job = Job()

    /**
     * Main is the default so LiveData values can be set directly once withContext returns.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    private var repository: MessageRepository

    init {
        repository = messageRepository
        EventBus.getDefault().register(this)
    }

    val pageSize = 10

    override fun onCleared() {
        super.onCleared()
        job.cancel()
        EventBus.getDefault().unregister(this)
    }


    @Subscribe(
        threadMode = ThreadMode.MAIN,
        priority = 0,
        sticky = false
    )
    fun onMessageReceived(messageEntity: MessageEntity) {
        handleMessage(messageEntity)
    }

    @Subscribe(
        threadMode = ThreadMode.MAIN,
        priority = 0,
        sticky = false
    )
    fun tokenExpired(event: TokenExpiredEvent) {
        // Clears stored messages only; messageList and the LiveData keep their current values.
        launch {
            withContext(Dispatchers.IO) {
                repository.deleteAll()
            }
        }
    }

    fun loadAll() {
        launch {
            messageList = withContext(Dispatchers.IO) {
                run {
                    val queryMessages = repository.queryMessages(1)
                    if (queryMessages.isNotEmpty()) {
                        val entity = queryMessages[0]
                        // A null topInvalidTime counts as 0, so a pin without expiry is treated as
                        // expired: now 5000 > 0 deletes it.
                        if (entity.topFlag != null && entity.topFlag == 1) {
                            //置顶
                            val isInfTime = TimeUtils.getNowMills() > (entity.topInvalidTime ?: 0L)
                            if (isInfTime) {
                                //删除置顶
                                entity.messageNo?.let { repository.deleteByMessageNo(it) }
                            }
                        }

                    }

                    // Runs after the possible deletion, so an expired pin is left out of the page.
                    repository.queryMessages(pageSize)
                }
            }
            messages.value = messageList
        }
    }

    private fun uploadCover(entity: MessageEntity) {
        // A message with a cover but no messageNo is dropped and never saved.
        val messageNo = entity.messageNo ?: return
        repository.api.generatePresignedUrl(
            GeneratePresignedUrlRequest(
                listOf(entity.coverPicture!!)
            )
        ).exec(
            null,
            { urls ->
                urls?.let {
                    // If urls is null, nothing is saved.
                    entity.coverPicture = it[0]
                    save(entity)
                }
            },
            {},
            {}
        )
    }

    fun handleMessage(messageEntity: MessageEntity) {
        UserSession.getInstance().newMessage.setNewMessageType(true)
        if (!messageEntity.coverPicture.isNullOrEmpty()) {
            uploadCover(messageEntity)
        } else {
            save(messageEntity)
        }
    }

    fun save(messageEntity: MessageEntity) {
        launch {
            val insertedIndex = withContext(Dispatchers.IO) {
                val messageNo = messageEntity.messageNo
                // With a null messageNo there is no duplicate check, so the entry is always
                // inserted.
                if (messageNo != null && repository.countByMessageNo(messageNo) != 0) {
                    -1L // 已存在，不插入
                } else {
                    if (messageEntity.topFlag != null && messageEntity.topFlag == 1) {
                        //置顶
                        repository.clearTopMessage()
                    }
                    repository.insert(messageEntity)
                }
            }
            // -1L marks a skipped duplicate, which changes neither the list nor observers.
            if (insertedIndex != -1L) {
                messageList.add(0, messageEntity)
                // Hands over only the new entry, not the whole list, so observers get a single-item
                // list to prepend.
                messages.value = listOf(messageEntity)
                // With pageSize 10, the eleventh insert deletes the last (oldest) entry; that
                // removal runs in its own coroutine.
                if (messageList.size > pageSize) {
                    deleteMessage(messageList[messageList.lastIndex])
                }
            }
        }
    }

    fun deleteMessage(messageEntity: MessageEntity) {
        launch {
            val deletedCount = withContext(Dispatchers.IO) {
                messageEntity.messageNo?.let {
                    repository.deleteByMessageNo(it)
                }
            }
            // A null messageNo yields null here, so the list and latestMessage stay unchanged.
            if (deletedCount == 1) {
                messageList.remove(messageEntity)
                latestMessage.value = messageEntity
            }
        }
    }
}
