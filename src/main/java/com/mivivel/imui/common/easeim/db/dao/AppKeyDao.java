package com.mivivel.imui.common.easeim.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;

import com.mivivel.imui.common.easeim.db.entity.AppKeyEntity;

import java.util.List;

/**
 * Room DAO of the IM app keys; AppKeyDao_Impl beside it is the code Room generated for it.
 */
@Dao
public interface AppKeyDao {

    /**
     * REPLACE overwrites a row whose key is already stored instead of failing; the list holds the
     * inserted row ids.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    List<Long> insert(AppKeyEntity... entity);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    List<Long> insert(List<AppKeyEntity> list);
}
