package com.mivivel.imui.common.easeim.db.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * An IM app key (Room entity of AppKeyDao).
 */
@Entity(tableName = "app_key")
public class AppKeyEntity {

    /**
     * The key itself is the primary key, so REPLACE inserts keep one row per key.
     */
    @PrimaryKey
    @NonNull
    public String appKey = "";
}
