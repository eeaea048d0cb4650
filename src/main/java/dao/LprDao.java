/*
 * Room data access for the lpr_records table: insert, update and delete one LprCacheEntity at a
 * time, or read or clear the whole table.
 */
package dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.telvotia.library.alpr.room.LprCacheEntity;

import java.util.List;

/**
 * Access to the plate camera's cache (lpr_records).
 */
@Dao
public interface LprDao {

    @Insert
    void insert(LprCacheEntity record);

    @Update
    void update(LprCacheEntity record);

    @Delete
    void delete(LprCacheEntity record);

    @Query("SELECT * FROM lpr_records")
    List<LprCacheEntity> getAll();

    /**
     * Empties the table in one statement without loading the rows first.
     */
    @Query("DELETE FROM lpr_records")
    void deleteAll();
}
