package com.dorritro.lib.core.db

import com.dorritro.lib.core.db.entity.ThermalDayEntity

/**
 * Table thermal_day, implemented by ThermalDayDao_Impl (kept as written, so this is no Room @Dao:
 * Room would generate a second ThermalDayDao_Impl).
 */
interface ThermalDayDao {
    /**
     * Room generates nothing for this interface. Every method added here must be written by hand
     * in ThermalDayDao_Impl.
     */
    fun insert(bean: ThermalDayEntity): Long
    fun deleteById(id: Long)
    fun deleteByUserId(userId: String?)
    fun deleteRepeatVol()
    fun deleteRepeatVol(userId: String?)
    fun deleteZero(userId: String?)
    fun getById(id: Long): ThermalDayEntity?
    fun queryByFileId(thermal_id: String?): List<ThermalDayEntity>
    fun queryByTime(userId: String?, startTime: Long, endTime: Long): List<ThermalDayEntity>
    fun queryByTime(userId: String?, startTime: Long, endTime: Long, type: String?): List<ThermalDayEntity>
    fun queryMaxTime(userId: String?): Long
    fun queryByTimeMax(userId: String?, startTime: Long, endTime: Long): Float
    fun queryByTimeMin(userId: String?, startTime: Long, endTime: Long): Float
}
