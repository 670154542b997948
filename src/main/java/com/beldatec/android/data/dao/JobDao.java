/*
 * Ties JobDao to the "job" table and passes the user id to BaseDao. toJob returns null without
 * reading the cursor, so every row maps to null.
 */
package com.beldatec.android.data.dao;

import android.database.Cursor;

import com.beldatec.android.bean.Job;
import com.beldatec.android.cache.BaseDao;

public class JobDao extends BaseDao {
    public JobDao(String userId) {
        super(userId);
    }

    @Override
    public String getTableName() {
        return "job";
    }

    @Override
    public Object readRow(Cursor cursor) {
        return toJob(cursor);
    }

    public Job toJob(Cursor cursor) {
        return null;
    }
}
