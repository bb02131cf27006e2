/*
 * Stores and reads per-user rows of the thermal_day table through Room, with thermal, thermal_max
 * and thermal_min readings, string identifiers and millisecond-style long timestamps. Inserts go
 * through one insertion adapter, and the five delete operations each reuse one precompiled shared
 * statement built in the constructor. Every write runs inside its own transaction that commits
 * only when the statement finishes without throwing. Reads build a fresh RoomSQLiteQuery, map each
 * cursor row onto a new ThermalDayEntity column by column, and always close the cursor and release
 * the query. All methods are blocking and must not be called from inside a suspending Room
 * transaction.
 */
package com.dorritro.lib.core.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dorritro.lib.core.db.entity.ThermalDayEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements ThermalDayDao for one RoomDatabase; all fields are fixed in the constructor and
 * shared by every call, so this object holds no other per-call state.
 */
public final class ThermalDayDao_Impl implements ThermalDayDao {
    /**
     * Database that owns the connection, runs the transactions and supplies the statements used
     * below.
     */
    private final RoomDatabase __db;
    /**
     * Compiles the INSERT OR REPLACE once and binds all twelve columns of an entity into it on
     * each insert.
     */
    private final EntityInsertionAdapter<ThermalDayEntity> __insertionAdapterOfThermalDayEntity;
    /**
     * Each shared statement is handed out by acquire and must come back through release, which the
     * delete methods do in their finally blocks so a failed delete still frees it.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteById;
    private final SharedSQLiteStatement __preparedStmtOfDeleteByUserId;
    private final SharedSQLiteStatement __preparedStmtOfDeleteRepeatVol;
    private final SharedSQLiteStatement __preparedStmtOfDeleteRepeatVol_1;
    private final SharedSQLiteStatement __preparedStmtOfDeleteZero;

    /**
     * Only prepares statement holders here; no SQL runs until a DAO method is called.
     */
    public ThermalDayDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfThermalDayEntity = new EntityInsertionAdapter<ThermalDayEntity>(__db) {
            @Override // androidx.room.EntityInsertionAdapter
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so a new entity with the default id is
                // written with a NULL id instead of 0. OR REPLACE deletes any existing row that
                // clashes on a unique or primary key and writes this one in its place, so
                // re-inserting an entity with the same nonzero id overwrites it.
                return "INSERT OR REPLACE INTO `thermal_day` (`id`,`thermal_id`,`user_id`,`thermal`,`thermal_max`,`thermal_min`,`sn`,`info`,`type`,`start_time`,`create_time`,`update_time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override // androidx.room.EntityInsertionAdapter
            public void bind(SupportSQLiteStatement stmt, ThermalDayEntity value) {
                // Placeholders are numbered from 1 in the column order of the INSERT, so binding
                // position and column list must change together.
                stmt.bindLong(1, value.getId());
                // Nullable string fields are bound as SQL NULL, because binding a null string
                // directly is not allowed by the statement API.
                if (value.getThermalId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getThermalId());
                }
                if (value.getUserId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getUserId());
                }
                // The three readings are bound as doubles; the float values widen without loss,
                // and reads later narrow them back with getFloat.
                stmt.bindDouble(4, value.getThermal());
                stmt.bindDouble(5, value.getThermalMax());
                stmt.bindDouble(6, value.getThermalMin());
                if (value.getSn() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getSn());
                }
                if (value.getInfo() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getInfo());
                }
                if (value.getType() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getType());
                }
                // The three timestamps are primitive longs and can never be NULL in the stored
                // row.
                stmt.bindLong(10, value.getStartTime());
                stmt.bindLong(11, value.getCreateTime());
                stmt.bindLong(12, value.getUpdateTime());
            }
        };
        // Deletes at most the one row whose id matches.
        this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "DELETE FROM thermal_day WHERE id = ?";
            }
        };
        // Deletes every row of one user; with a null userId the comparison user_id = NULL is never
        // true, so nothing is removed.
        this.__preparedStmtOfDeleteByUserId = new SharedSQLiteStatement(__db) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "DELETE FROM thermal_day WHERE user_id = ?";
            }
        };
        this.__preparedStmtOfDeleteRepeatVol = new SharedSQLiteStatement(__db) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // Groups every row of the table, across all users, by the pair (thermal,
                // create_time) and keeps only the lowest id in each group. Example: ids 3, 5 and 8
                // all with thermal 36.5 at create_time 1000 leave only id 3; id 9 with thermal
                // 37.0 at the same time forms its own group and stays.
                return "delete from thermal_day where thermal_day.id not in (select min(thermal_day.id) from thermal_day group by thermal,create_time)";
            }
        };
        this.__preparedStmtOfDeleteRepeatVol_1 = new SharedSQLiteStatement(__db) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // Works only on one user's rows, groups them by create_time alone and keeps the
                // highest id of each group, so the newest insert wins regardless of its reading.
                // Example: ids 4 and 7 for user u at create_time 2000 leave id 7. The user id is
                // bound twice, once for the outer filter and once for the subquery.
                return "delete from thermal_day where user_id = ? and thermal_day.id not in (select max(thermal_day.id) from thermal_day where user_id = ? group by create_time)";
            }
        };
        this.__preparedStmtOfDeleteZero = new SharedSQLiteStatement(__db) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // Removes this user's all-zero rows that are older than the latest all-zero
                // create_time, so the newest all-zero row survives. The subquery is not filtered
                // by user, so the cut-off is the latest all-zero row of any user. Example: u has
                // all-zero rows at 100 and 200 and another user has one at 300, so both of u's
                // rows go; without the 300 row only the row at 100 goes.
                return "delete from thermal_day where user_id = ? and thermal=0 and thermal_max=0 and thermal_min=0 and create_time<(select max(create_time) from thermal_day where thermal=0 and thermal_max=0 and thermal_min=0)";
            }
        };
    }

    @Override // com.dorritro.lib.core.db.ThermalDayDao
    public long insert(final ThermalDayEntity bean) {
        // Throws if the caller is inside a coroutine-based suspending transaction, where this
        // blocking call would run on the wrong thread.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Returns the row id SQLite reports for the written row, which for a new entity with
            // id 0 is the id the table assigned.
            long _result = this.__insertionAdapterOfThermalDayEntity.insertAndReturnId(bean);
            // Marks the transaction for commit; if insertAndReturnId throws, this line is skipped
            // and endTransaction rolls the insert back.
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override // com.dorritro.lib.core.db.ThermalDayDao
    public void deleteById(final long id) {
        this.__db.assertNotSuspendingTransaction();
        // Takes the shared compiled statement, or a new one if another call is using it, so the id
        // must be rebound on every call.
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteById.acquire();
        _stmt.bindLong(1, id);
        this.__db.beginTransaction();
        try {
            // The count of deleted rows is discarded; callers cannot tell whether a row with that
            // id existed.
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            // Release happens after endTransaction so the statement is not handed to another
            // caller while this transaction is still open.
            this.__preparedStmtOfDeleteById.release(_stmt);
        }
    }

    @Override // com.dorritro.lib.core.db.ThermalDayDao
    public void deleteByUserId(final String userId) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteByUserId.acquire();
        // Same null handling as in bind: a null userId binds SQL NULL, which then matches no row.
        if (userId == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, userId);
        }
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteByUserId.release(_stmt);
        }
    }

    @Override // com.dorritro.lib.core.db.ThermalDayDao
    public void deleteRepeatVol() {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteRepeatVol.acquire();
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteRepeatVol.release(_stmt);
        }
    }

    @Override // com.dorritro.lib.core.db.ThermalDayDao
    public void deleteRepeatVol(final String userId) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteRepeatVol_1.acquire();
        if (userId == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, userId);
        }
        if (userId == null) {
            _stmt.bindNull(2);
        } else {
            _stmt.bindString(2, userId);
        }
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteRepeatVol_1.release(_stmt);
        }
    }

    @Override // com.dorritro.lib.core.db.ThermalDayDao
    public void deleteZero(final String userId) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteZero.acquire();
        if (userId == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, userId);
        }
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteZero.release(_stmt);
        }
    }

    @Override // com.dorritro.lib.core.db.ThermalDayDao
    public ThermalDayEntity getById(final long id) {
        ThermalDayEntity _result;
        // The second argument is the number of placeholders; RoomSQLiteQuery instances are pooled,
        // so this one is released in the finally block.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM thermal_day WHERE id = ?", 1);
        _statement.bindLong(1, id);
        this.__db.assertNotSuspendingTransaction();
        // Runs the query on the calling thread without copying the cursor and without a
        // cancellation signal.
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // Column positions are looked up by name once per query rather than once per row; a
            // missing column throws here before any row is read.
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfThermalId = CursorUtil.getColumnIndexOrThrow(_cursor, "thermal_id");
            int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
            int _cursorIndexOfThermal = CursorUtil.getColumnIndexOrThrow(_cursor, "thermal");
            int _cursorIndexOfThermalMax = CursorUtil.getColumnIndexOrThrow(_cursor, "thermal_max");
            int _cursorIndexOfThermalMin = CursorUtil.getColumnIndexOrThrow(_cursor, "thermal_min");
            int _cursorIndexOfSn = CursorUtil.getColumnIndexOrThrow(_cursor, "sn");
            int _cursorIndexOfInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "info");
            int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
            int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
            int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
            // Only the first row is mapped; id is expected to match at most one row.
            if (_cursor.moveToFirst()) {
                _result = new ThermalDayEntity();
                _result.setId(_cursor.getLong(_cursorIndexOfId));
                // isNull is checked first so a NULL text column becomes a Java null rather than
                // whatever getString would return for it.
                _result.setThermalId(_cursor.isNull(_cursorIndexOfThermalId) ? null : _cursor.getString(_cursorIndexOfThermalId));
                _result.setUserId(_cursor.isNull(_cursorIndexOfUserId) ? null : _cursor.getString(_cursorIndexOfUserId));
                // Readings and timestamps are read with no null check, so a NULL in those columns
                // is read by the cursor as a zero value.
                _result.setThermal(_cursor.getFloat(_cursorIndexOfThermal));
                _result.setThermalMax(_cursor.getFloat(_cursorIndexOfThermalMax));
                _result.setThermalMin(_cursor.getFloat(_cursorIndexOfThermalMin));
                _result.setSn(_cursor.isNull(_cursorIndexOfSn) ? null : _cursor.getString(_cursorIndexOfSn));
                _result.setInfo(_cursor.isNull(_cursorIndexOfInfo) ? null : _cursor.getString(_cursorIndexOfInfo));
                _result.setType(_cursor.isNull(_cursorIndexOfType) ? null : _cursor.getString(_cursorIndexOfType));
                _result.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
                _result.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
                _result.setUpdateTime(_cursor.getLong(_cursorIndexOfUpdateTime));
            } else {
                // No matching id gives null, not an empty entity, so callers must check the
                // result.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override // com.dorritro.lib.core.db.ThermalDayDao
    public List<ThermalDayEntity> queryByFileId(final String thermal_id) {
        // Returns every row with this thermal_id in no guaranteed order; a null argument returns
        // an empty list because nothing equals NULL.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM thermal_day WHERE thermal_id = ?", 1);
        if (thermal_id == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, thermal_id);
        }
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfThermalId = CursorUtil.getColumnIndexOrThrow(_cursor, "thermal_id");
            int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
            int _cursorIndexOfThermal = CursorUtil.getColumnIndexOrThrow(_cursor, "thermal");
            int _cursorIndexOfThermalMax = CursorUtil.getColumnIndexOrThrow(_cursor, "thermal_max");
            int _cursorIndexOfThermalMin = CursorUtil.getColumnIndexOrThrow(_cursor, "thermal_min");
            int _cursorIndexOfSn = CursorUtil.getColumnIndexOrThrow(_cursor, "sn");
            int _cursorIndexOfInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "info");
            int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
            int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
            int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
            // The cursor count presizes the list; an empty result gives an empty list, never null.
            List<ThermalDayEntity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                ThermalDayEntity _item = new ThermalDayEntity();
                _item.setId(_cursor.getLong(_cursorIndexOfId));
                _item.setThermalId(_cursor.isNull(_cursorIndexOfThermalId) ? null : _cursor.getString(_cursorIndexOfThermalId));
                _item.setUserId(_cursor.isNull(_cursorIndexOfUserId) ? null : _cursor.getString(_cursorIndexOfUserId));
                _item.setThermal(_cursor.getFloat(_cursorIndexOfThermal));
                _item.setThermalMax(_cursor.getFloat(_cursorIndexOfThermalMax));
                _item.setThermalMin(_cursor.getFloat(_cursorIndexOfThermalMin));
                _item.setSn(_cursor.isNull(_cursorIndexOfSn) ? null : _cursor.getString(_cursorIndexOfSn));
                _item.setInfo(_cursor.isNull(_cursorIndexOfInfo) ? null : _cursor.getString(_cursorIndexOfInfo));
                _item.setType(_cursor.isNull(_cursorIndexOfType) ? null : _cursor.getString(_cursorIndexOfType));
                _item.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
                _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
                _item.setUpdateTime(_cursor.getLong(_cursorIndexOfUpdateTime));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override // com.dorritro.lib.core.db.ThermalDayDao
    public List<ThermalDayEntity> queryByTime(final String userId, final long startTime, final long endTime) {
        // Skips rows whose three readings are all 0, keeps rows where at least one is nonzero, and
        // sorts oldest first. BETWEEN includes both ends, so a row at exactly startTime or endTime
        // is returned; if startTime is greater than endTime no row matches.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM thermal_day WHERE user_id = ? AND NOT(thermal=0 AND thermal_max=0 AND thermal_min=0) AND create_time BETWEEN ? AND ? ORDER BY create_time asc", 3);
        if (userId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, userId);
        }
        _statement.bindLong(2, startTime);
        _statement.bindLong(3, endTime);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfThermalId = CursorUtil.getColumnIndexOrThrow(_cursor, "thermal_id");
            int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
            int _cursorIndexOfThermal = CursorUtil.getColumnIndexOrThrow(_cursor, "thermal");
            int _cursorIndexOfThermalMax = CursorUtil.getColumnIndexOrThrow(_cursor, "thermal_max");
            int _cursorIndexOfThermalMin = CursorUtil.getColumnIndexOrThrow(_cursor, "thermal_min");
            int _cursorIndexOfSn = CursorUtil.getColumnIndexOrThrow(_cursor, "sn");
            int _cursorIndexOfInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "info");
            int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
            int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
            int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
            List<ThermalDayEntity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                ThermalDayEntity _item = new ThermalDayEntity();
                _item.setId(_cursor.getLong(_cursorIndexOfId));
                _item.setThermalId(_cursor.isNull(_cursorIndexOfThermalId) ? null : _cursor.getString(_cursorIndexOfThermalId));
                _item.setUserId(_cursor.isNull(_cursorIndexOfUserId) ? null : _cursor.getString(_cursorIndexOfUserId));
                _item.setThermal(_cursor.getFloat(_cursorIndexOfThermal));
                _item.setThermalMax(_cursor.getFloat(_cursorIndexOfThermalMax));
                _item.setThermalMin(_cursor.getFloat(_cursorIndexOfThermalMin));
                _item.setSn(_cursor.isNull(_cursorIndexOfSn) ? null : _cursor.getString(_cursorIndexOfSn));
                _item.setInfo(_cursor.isNull(_cursorIndexOfInfo) ? null : _cursor.getString(_cursorIndexOfInfo));
                _item.setType(_cursor.isNull(_cursorIndexOfType) ? null : _cursor.getString(_cursorIndexOfType));
                _item.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
                _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
                _item.setUpdateTime(_cursor.getLong(_cursorIndexOfUpdateTime));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override // com.dorritro.lib.core.db.ThermalDayDao
    public List<ThermalDayEntity> queryByTime(final String userId, final long startTime, final long endTime, final String type) {
        // Adds an exact match on type to the time-range query; a null type binds NULL and matches
        // no row, so callers must pass a type to get any results.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM thermal_day WHERE user_id = ? AND type = ? AND NOT(thermal=0 AND thermal_max=0 AND thermal_min=0) AND create_time BETWEEN ? AND ? ORDER BY create_time asc", 4);
        if (userId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, userId);
        }
        if (type == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, type);
        }
        _statement.bindLong(3, startTime);
        _statement.bindLong(4, endTime);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfThermalId = CursorUtil.getColumnIndexOrThrow(_cursor, "thermal_id");
            int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
            int _cursorIndexOfThermal = CursorUtil.getColumnIndexOrThrow(_cursor, "thermal");
            int _cursorIndexOfThermalMax = CursorUtil.getColumnIndexOrThrow(_cursor, "thermal_max");
            int _cursorIndexOfThermalMin = CursorUtil.getColumnIndexOrThrow(_cursor, "thermal_min");
            int _cursorIndexOfSn = CursorUtil.getColumnIndexOrThrow(_cursor, "sn");
            int _cursorIndexOfInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "info");
            int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
            int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
            int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
            List<ThermalDayEntity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                ThermalDayEntity _item = new ThermalDayEntity();
                _item.setId(_cursor.getLong(_cursorIndexOfId));
                _item.setThermalId(_cursor.isNull(_cursorIndexOfThermalId) ? null : _cursor.getString(_cursorIndexOfThermalId));
                _item.setUserId(_cursor.isNull(_cursorIndexOfUserId) ? null : _cursor.getString(_cursorIndexOfUserId));
                _item.setThermal(_cursor.getFloat(_cursorIndexOfThermal));
                _item.setThermalMax(_cursor.getFloat(_cursorIndexOfThermalMax));
                _item.setThermalMin(_cursor.getFloat(_cursorIndexOfThermalMin));
                _item.setSn(_cursor.isNull(_cursorIndexOfSn) ? null : _cursor.getString(_cursorIndexOfSn));
                _item.setInfo(_cursor.isNull(_cursorIndexOfInfo) ? null : _cursor.getString(_cursorIndexOfInfo));
                _item.setType(_cursor.isNull(_cursorIndexOfType) ? null : _cursor.getString(_cursorIndexOfType));
                _item.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
                _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
                _item.setUpdateTime(_cursor.getLong(_cursorIndexOfUpdateTime));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override // com.dorritro.lib.core.db.ThermalDayDao
    public long queryMaxTime(final String userId) {
        // MAX over zero rows still yields one row holding NULL, so the cursor has a first row even
        // for a user with no data.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT MAX(thermal_day.create_time) AS create_time FROM thermal_day WHERE user_id = ?", 1);
        if (userId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, userId);
        }
        this.__db.assertNotSuspendingTransaction();
        // Stays 0 if the cursor had no row, so 0 is the result both for no data and for a stored
        // create_time of 0.
        long _result = 0;
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            if (_cursor.moveToFirst()) {
                // A NULL maximum reads as 0 through Android's SQLite cursor, so a user with no
                // rows gets 0.
                _result = _cursor.getLong(0);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override // com.dorritro.lib.core.db.ThermalDayDao
    public float queryByTimeMax(final String userId, final long startTime, final long endTime) {
        // Unlike queryByTime this does not exclude all-zero rows, so a zero reading inside the
        // range counts toward the result.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT MAX(thermal_day.thermal) AS vol FROM thermal_day WHERE user_id = ? AND create_time BETWEEN ? AND ?", 3);
        if (userId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, userId);
        }
        _statement.bindLong(2, startTime);
        _statement.bindLong(3, endTime);
        this.__db.assertNotSuspendingTransaction();
        // Default when the cursor has no row; an empty range also ends as 0 because the NULL
        // maximum reads as 0.
        float _result = 0.0f;
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            if (_cursor.moveToFirst()) {
                // Example: readings 36.2, 37.1 and 0 inside the range give 37.1 here.
                _result = _cursor.getFloat(0);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override // com.dorritro.lib.core.db.ThermalDayDao
    public float queryByTimeMin(final String userId, final long startTime, final long endTime) {
        // Includes all-zero rows as well, so with readings 36.2, 37.1 and 0 in range the minimum
        // is 0 rather than 36.2.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT MIN(thermal_day.thermal) AS vol FROM thermal_day WHERE user_id = ? AND create_time BETWEEN ? AND ?", 3);
        if (userId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, userId);
        }
        _statement.bindLong(2, startTime);
        _statement.bindLong(3, endTime);
        this.__db.assertNotSuspendingTransaction();
        // An empty range yields a NULL minimum, which reads as 0, the same value an actual zero
        // reading gives.
        float _result = 0.0f;
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            if (_cursor.moveToFirst()) {
                _result = _cursor.getFloat(0);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Reports that this DAO needs no type converters; every column maps directly to a long,
     * double, float or string.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
