/*
 * Room database over six tables, opened once per process as tc001.db. getInstance uses
 * double-checked locking on a volatile field. The first caller builds the database, later callers
 * get the same object, and their context argument is then ignored. Room generates five of the
 * DAOs, while thermalDayDao is made lazily from ThermalDayDao_Impl on first use and then reused.
 */
package com.dorritro.lib.core.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.dorritro.lib.core.BaseApplication
import com.dorritro.lib.core.db.entity.FileEntity
import com.dorritro.lib.core.db.entity.TC001Entity
import com.dorritro.lib.core.db.entity.ThermalDayEntity
import com.dorritro.lib.core.db.entity.ThermalEntity
import com.dorritro.lib.core.db.entity.ThermalHourEntity
import com.dorritro.lib.core.db.entity.ThermalMinEntity

@Database(
    entities = [ThermalEntity::class, ThermalMinEntity::class, ThermalHourEntity::class,
        ThermalDayEntity::class, FileEntity::class, TC001Entity::class],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun thermalDao(): ThermalDao
    abstract fun thermalMinDao(): ThermalMinDao
    abstract fun thermalHourDao(): ThermalHourDao
    abstract fun fileDao(): FileDao
    abstract fun tc001Dao(): TC001Dao

    private val thermalDayDao: ThermalDayDao by lazy { ThermalDayDao_Impl(this) }

    /** Not abstract: its implementation is the kept ThermalDayDao_Impl, not one Room generates. */
    fun thermalDayDao(): ThermalDayDao = thermalDayDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        @JvmStatic
        @JvmOverloads
        fun getInstance(context: Context = BaseApplication.instance): AppDatabase =
            instance ?: synchronized(this) {
                // The application context is used so the long-lived instance holds no Activity.
                instance ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "tc001.db")
                    .build().also { instance = it }
            }
    }
}
