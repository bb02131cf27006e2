/*
 * Each property maps to a column of its own name except createTime. An id of 0 on insert lets Room
 * assign the key, and toString leaves out md5 and createTime.
 */
package com.dorritro.lib.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** A downloaded firmware package (table file). */
@Entity(tableName = "file")
class FileEntity {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    var name: String = ""
    var md5: String = ""
    var path: String = ""
    var url: String = ""
    @ColumnInfo(name = "create_time")
    var createTime: Long = 0

    override fun toString() = "FileEntity(id=$id, name=$name, path=$path, url=$url)"
}
