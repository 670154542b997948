/*
 * Ties LocalTaskDao to the "localTask" table and passes the user id to BaseDao. toTaskInfo returns
 * null without reading the cursor, so every row maps to null.
 */
package com.beldatec.android.data.dao;

import android.database.Cursor;

import com.beldatec.android.cache.BaseDao;
import com.beldatec.android.model.TaskInfo;

public class LocalTaskDao extends BaseDao {

    public LocalTaskDao(String userId) {
        super(userId);
    }

    @Override
    public String getTableName() {
        return "localTask";
    }

    @Override
    public Object readRow(Cursor cursor) {
        return toTaskInfo(cursor);
    }

    public TaskInfo toTaskInfo(Cursor cursor) {
        return null;
    }
}
