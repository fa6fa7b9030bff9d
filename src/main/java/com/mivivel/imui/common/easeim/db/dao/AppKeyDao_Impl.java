/*
 * Inserts AppKeyEntity rows through Room, with each overload wrapping one adapter call in its own
 * transaction and returning the generated row IDs.
 */
package com.mivivel.imui.common.easeim.db.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import com.mivivel.imui.common.easeim.db.entity.AppKeyEntity;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppKeyDao_Impl implements AppKeyDao {
  public RoomDatabase __db;

  public EntityInsertionAdapter<AppKeyEntity> __insertionAdapterOfAppKeyEntity;

  @Override
  public List<Long> insert(final AppKeyEntity... entity) {
    // Fails fast if called from inside a suspending transaction, before any transaction is opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfAppKeyEntity.insertAndReturnIdsList(entity);
      // Marking success before endTransaction commits the inserts; if the adapter throws, this is
      // skipped and the finally block rolls them all back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insert(final List<AppKeyEntity> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfAppKeyEntity.insertAndReturnIdsList(list);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
