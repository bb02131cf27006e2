package com.dorritro.lib.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** A firmware image unpacked from a package (table tc001); fileId is the package's url. */
@Entity(tableName = "tc001")
class TC001Entity {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    var name: String = ""
    /**
     * Holds the package's url, so it matches FileEntity.url, not FileEntity.id. It is no foreign
     * key.
     */
    @ColumnInfo(name = "file_id")
    var fileId: String = ""
    var path: String = ""
    var version: String = ""
    var md5: String = ""
    @ColumnInfo(name = "create_time")
    var createTime: Long = 0

    override fun toString() = "TC001Entity(id=$id, name=$name, path=$path, version=$version)"
}
