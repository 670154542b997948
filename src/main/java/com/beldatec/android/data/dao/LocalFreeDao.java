/*
 * Ties LocalFreeDao to the "localFree" table and passes the user id to BaseDao. toFreeInfo returns
 * null without reading the cursor, so every row maps to null.
 */
package com.beldatec.android.data.dao;

import android.database.Cursor;

import com.beldatec.android.cache.BaseDao;
import com.beldatec.android.model.FreeInfo;

public class LocalFreeDao extends BaseDao {

    public LocalFreeDao(String userId) {
        super(userId);
    }

    @Override
    public String getTableName() {
        return "localFree";
    }

    @Override
    public Object readRow(Cursor cursor) {
        return toFreeInfo(cursor);
    }

    public FreeInfo toFreeInfo(Cursor cursor) {
        return null;
    }
}
