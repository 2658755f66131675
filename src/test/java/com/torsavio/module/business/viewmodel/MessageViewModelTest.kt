/*
 * Tests MessageViewModel over a MessageRepository built on an in-memory Room DAO and LxApi. save
 * runs in coroutines of the model's own Job, so the helpers wait until that Job has no children.
 * The model is subscribed to the default EventBus; tearDown unregisters it, and a test that
 * replaces the model unregisters the old one first. One test wraps the DAO so that two saves of
 * one message race, and another posts a message on EventBus to check that its cover becomes a
 * presigned url.
 */
package com.torsavio.module.business.viewmodel

import androidx.room.Room
import com.fenrano.api.MessageRepository
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.db.AppDatabase
import com.torsavio.module.basecommon.db.MessageDao
import com.torsavio.module.basecommon.entity.MessageEntity
import com.venus.library.baselibrary.config.EnvConfigManager
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Job
import org.greenrobot.eventbus.EventBus
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.ShadowLooper
import testing.AppTesting

/** Job 6: the local push messages kept in Room. */
@RunWith(RobolectricTestRunner::class)
class MessageViewModelTest {
    /**
     * Each test instance gets its own in-memory database. Main-thread queries are allowed because
     * the test reads the DAO directly on the test thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java).allowMainThreadQueries().build()
    private val dao = db.messageDao()
    private lateinit var model: MessageViewModel

    @Before fun setUp() {
        AppTesting.startBackend()
        AppTesting.signIn()
        model = MessageViewModel(MessageRepository(LxApi.instance, dao))
    }

    @After fun tearDown() {
        EventBus.getDefault().unregister(model)
        db.close()
    }

    /**
     * topFlag is 1 only when an expiry time in ms is given; otherwise both fields stay null.
     */
    private fun message(no: String, topUntil: Long? = null) = MessageEntity(no, topFlag = topUntil?.let { 1 }, topInvalidTime = topUntil)

    /**
     * Reads up to 100 rows; the expected lists show the most recent save first.
     */
    private fun stored() = dao.query(100).map { it.messageNo to it.topFlag }

    private fun save(entity: MessageEntity) {
        model.save(entity)
        // A save counts as finished once the model's Job has no child coroutines left.
        AppTesting.waitUntil("the save") { model.coroutineContext[Job]!!.children.none() }
    }

    @Test fun saveSkipsKnownMessagesKeepsOneTopMessageAndCapsTheListAtTen() {
        val later = System.currentTimeMillis() + 60_000
        save(message("T1", later))
        // A second T1 is skipped as already known. Saving T2 as top later leaves T1 with topFlag
        // 0, so only one message stays top.
        save(message("T1"))
        save(message("N0"))
        save(message("T2", later))
        // a cleared top flag (0) counts as not top, like no flag at all
        assertEquals(listOf("T2" to 1, "N0" to null, "T1" to 0), stored())

        (1..10).forEach { save(message("N$it")) }
        // After ten more saves only N10 down to N1 remain stored, yet latestMessage still names
        // T2.
        assertEquals((10 downTo 1).map { "N$it" to null }, stored())
        assertEquals("T2", model.latestMessage.value!!.messageNo)
    }

    @Test fun aPushDeliveredTwiceAtOnceIsStoredOnceAndLaterPushesStillAre() {
        // Each count call counts the latch down and waits up to 5 s for the other, so both saves
        // of D1 read a count of 0 before either inserts.
        val bothCounted = CountDownLatch(2)
        val racingDao = object : MessageDao by dao {
            // both copies pass the check before either is stored
            override fun countByMessageNo(messageNo: String) = dao.countByMessageNo(messageNo).also {
                bothCounted.countDown()
                bothCounted.await(5, TimeUnit.SECONDS)
            }
        }
        // The old model is unregistered so that only the new model receives EventBus posts;
        // tearDown unregisters the new one.
        EventBus.getDefault().unregister(model)
        model = MessageViewModel(MessageRepository(LxApi.instance, racingDao))
        // This save is not awaited, so it runs alongside the next one. P1 checks that later pushes
        // are still stored after the race.
        model.save(message("D1"))
        save(message("D1"))
        save(message("P1"))
        assertEquals(listOf("P1" to null, "D1" to null), stored())
    }

    @Test fun everyMessageOfABurstReachesTheObserver() {
        val received = mutableListOf<String>()
        // Every emitted list is appended, so comparing the sorted result with the burst demands
        // each of B1 to B7 exactly once across all emissions.
        model.messages.observeForever { list -> received.addAll(list.map { it.messageNo!! }) }
        val burst = (1..7).map { "B$it" }
        burst.forEach { model.save(message(it)) }
        ShadowLooper.idleMainLooper()
        // every answer from the database is queued on the main thread before it runs
        while (dao.query(100).size < burst.size) Thread.sleep(20)
        Thread.sleep(200)
        AppTesting.waitUntil("the burst") { model.coroutineContext[Job]!!.children.none() }
        assertEquals(burst, received.sorted())
    }

    @Test fun loadAllPurgesAnExpiredTopMessageAndCoversArePresigned() {
        dao.insert(message("K1"))
        // OLD is top with an expiry 1 ms in the past; loadAll is expected to drop it from both the
        // list and the database.
        dao.insert(message("OLD", System.currentTimeMillis() - 1))
        model.loadAll()
        AppTesting.waitUntil("the messages") { model.messages.value != null }
        assertEquals(listOf("K1"), model.messages.value!!.map { it.messageNo })
        assertEquals(listOf("K1" to null), stored())

        // A posted MessageEntity is stored by the model. Its cover key goes through the backend's
        // file/presigned path, which answers baseUrl + "oss/" + bucket + "/" + key + "?expires=" +
        // time.
        EventBus.getDefault().post(message("C1").apply { coverPicture = "covers/c1.png" })
        AppTesting.waitUntil("the message with its cover") { dao.countByMessageNo("C1") == 1 }
        val cover = dao.query(1).single().coverPicture!!
        assertTrue(cover, cover.startsWith(EnvConfigManager.getBaseUrl() + "oss/") && "covers/c1.png?expires=" in cover)
    }
}
