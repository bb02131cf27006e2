/*
 * Room entity whose properties map to snake_case columns through ColumnInfo where the names
 * differ. Every string column is nullable and every number defaults to zero, so a freshly built
 * row has no user_id or thermal_id. An id of 0 lets Room assign the key on insert.
 */
package com.dorritro.lib.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One day's temperature summary (table thermal_day, read and written by ThermalDayDao_Impl).
 */
@Entity(tableName = "thermal_day")
class ThermalDayEntity {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    @ColumnInfo(name = "thermal_id")
    var thermalId: String? = null
    @ColumnInfo(name = "user_id")
    var userId: String? = null
    var thermal: Float = 0f
    @ColumnInfo(name = "thermal_max")
    var thermalMax: Float = 0f
    @ColumnInfo(name = "thermal_min")
    var thermalMin: Float = 0f
    var sn: String? = null
    var info: String? = null
    var type: String? = null
    @ColumnInfo(name = "start_time")
    var startTime: Long = 0
    @ColumnInfo(name = "create_time")
    var createTime: Long = 0
    @ColumnInfo(name = "update_time")
    var updateTime: Long = 0
}
