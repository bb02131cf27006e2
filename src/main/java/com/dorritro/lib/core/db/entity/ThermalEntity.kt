package com.dorritro.lib.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** A temperature reading (table thermal); thermal_min and thermal_hour hold the per-minute and per-hour ones. */
@Entity(tableName = "thermal")
class ThermalEntity {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    @ColumnInfo(name = "user_id")
    var userId: String? = null
    var thermal: Float = 0f
    @ColumnInfo(name = "create_time")
    var createTime: Long = 0
}

/**
 * Same columns as ThermalEntity, stored in its own table.
 */
@Entity(tableName = "thermal_min")
class ThermalMinEntity {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    @ColumnInfo(name = "user_id")
    var userId: String? = null
    var thermal: Float = 0f
    @ColumnInfo(name = "create_time")
    var createTime: Long = 0
}

@Entity(tableName = "thermal_hour")
class ThermalHourEntity {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    @ColumnInfo(name = "user_id")
    var userId: String? = null
    var thermal: Float = 0f
    @ColumnInfo(name = "create_time")
    var createTime: Long = 0
}
