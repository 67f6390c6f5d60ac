/*
 * Generic Room write contract that each entity DAO inherits: inserts overwrite a conflicting row,
 * while updates stop on a conflict.
 */
package com.jalnovex.pointm.data.dao;

import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Update;

import java.util.List;

public interface BaseDao<T> {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<T> objLst);

    /**
     * Returns the row id given to the inserted row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(T obj);

    @Delete
    void delete(T obj);

    /**
     * With ABORT, a constraint conflict throws and rolls back the statement instead of replacing
     * rows.
     */
    @Update(onConflict = OnConflictStrategy.ABORT)
    void updateAll(List<T> objLst);

    @Update(onConflict = OnConflictStrategy.ABORT)
    void update(T obj);
}
