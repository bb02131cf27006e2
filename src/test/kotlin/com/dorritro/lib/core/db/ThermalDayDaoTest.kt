/*
 * Checks the thermal_day DAO against a real Room database from AppDatabase: rows for two users are
 * written, then read back by time window, by type, as a max, a min and a latest time, and finally
 * thinned by deleteRepeatVol. All DAO calls go through onIo, because Room rejects main-thread
 * queries, and the test is written so its counts depend only on the rows it inserts itself.
 */
package com.dorritro.lib.core.db

import android.app.Application
import com.dorritro.lib.core.db.entity.ThermalDayEntity
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The kept ThermalDayDao_Impl against the thermal_day table Room creates for AppDatabase. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ThermalDayDaoTest {

    /**
     * Builds an entity with createTime and startTime both set to time, so a row's place in a time
     * window does not depend on which of the two columns a query uses.
     */
    private fun day(user: String, thermal: Float, max: Float, min: Float, time: Long, type: String = "a") =
        ThermalDayEntity().apply {
            userId = user; this.thermal = thermal; thermalMax = max; thermalMin = min
            createTime = time; startTime = time; this.type = type
        }

    /** Room refuses the main thread, as the app's callers do. */
    private fun <T> onIo(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    @Test
    fun insertQueryAndDeduplicateThroughAppDatabase() = onIo {
        val dao = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).thermalDayDao()
        // The database comes from getInstance, so both users' rows are removed first; the counts
        // below then depend only on the four rows inserted here.
        dao.deleteByUserId("u1")
        dao.deleteByUserId("u2")
        // insert returns the new row id, which is kept so getById can show later that this first
        // row was dropped.
        val first = dao.insert(day("u1", 30f, 35f, 20f, 1000))
        // This row has the same user and createTime (1000) as the first one, which gives
        // deleteRepeatVol a duplicate to remove.
        dao.insert(day("u1", 31f, 38f, 21f, 1000))
        dao.insert(day("u1", 32f, 36f, 18f, 2000, "b"))
        // The other user's extreme values (90 and 10) would change the max and min results below
        // if the user filter were missing.
        dao.insert(day("u2", 50f, 90f, 10f, 1500))

        assertEquals(3, dao.queryByTime("u1", 0, 5000).size)
        assertEquals(listOf(32f), dao.queryByTime("u1", 0, 5000, "b").map { it.thermal })
        // Only the two rows at 1000 fall inside 0..1500, and 31 is the larger of their thermal
        // readings; 30 is the smaller one, checked on the next line.
        assertEquals(31f, dao.queryByTimeMax("u1", 0, 1500))
        assertEquals(30f, dao.queryByTimeMin("u1", 0, 1500))
        assertEquals(2000L, dao.queryMaxTime("u1"))

        // per create_time the newest row of the user stays
        dao.deleteRepeatVol("u1")
        // Of the two rows at createTime 1000, the later insert (31) survives, while the row at
        // 2000 (32) has no duplicate and stays.
        assertEquals(listOf(31f, 32f), dao.queryByTime("u1", 0, 5000).map { it.thermal }.sorted())
        assertNull(dao.getById(first))
        // deleteRepeatVol for u1 leaves the other user's row untouched.
        assertEquals(1, dao.queryByTime("u2", 0, 5000).size)
    }
}
