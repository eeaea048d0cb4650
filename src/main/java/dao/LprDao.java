package dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.telvotia.library.alpr.room.LprCacheEntity;

import java.util.List;

/**
 * Access to the plate camera's cache (lpr_records).
 */
@Dao
public interface LprDao {

    @Insert
    void insert(LprCacheEntity record);

    @Query("SELECT * FROM lpr_records")
    List<LprCacheEntity> getAll();

    @Query("DELETE FROM lpr_records")
    void deleteAll();
}
