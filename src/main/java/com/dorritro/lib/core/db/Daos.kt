/*
 * Room DAO interfaces whose queries Room implements. Each of the three thermal DAOs deletes one
 * user's rows by user_id. FileDao and TC001Dao insert with REPLACE, so a row whose primary key
 * already exists is overwritten, and insert returns the row id. Their queries return every match
 * ordered by id, or an empty list when none match.
 */
package com.dorritro.lib.core.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dorritro.lib.core.db.entity.FileEntity
import com.dorritro.lib.core.db.entity.TC001Entity

@Dao
interface ThermalDao {
    @Query("DELETE FROM thermal WHERE user_id = :userId")
    fun deleteByUserId(userId: String)
}

@Dao
interface ThermalMinDao {
    @Query("DELETE FROM thermal_min WHERE user_id = :userId")
    fun deleteByUserId(userId: String)
}

@Dao
interface ThermalHourDao {
    @Query("DELETE FROM thermal_hour WHERE user_id = :userId")
    fun deleteByUserId(userId: String)
}

@Dao
interface FileDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(bean: FileEntity): Long

    @Query("SELECT * FROM file WHERE url = :url ORDER BY id")
    fun queryByUrl(url: String): List<FileEntity>
}

@Dao
interface TC001Dao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(bean: TC001Entity): Long

    @Query("SELECT * FROM tc001 WHERE file_id = :fileId ORDER BY id")
    fun queryByFileId(fileId: String): List<TC001Entity>
}
