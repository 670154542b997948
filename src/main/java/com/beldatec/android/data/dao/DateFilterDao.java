/*
 * Ties DateFilterDao to the "dateFilter" table and passes the user id to BaseDao. toDateFilter
 * returns null without reading the cursor, so every row maps to null.
 */
package com.beldatec.android.data.dao;

import android.database.Cursor;

import com.beldatec.android.cache.BaseDao;
import com.beldatec.android.model.DateFilter;

public class DateFilterDao extends BaseDao {

    public DateFilterDao(String userId) {
        super(userId);
    }

    @Override
    public String getTableName() {
        return "dateFilter";
    }

    @Override
    public Object readRow(Cursor cursor) {
        return toDateFilter(cursor);
    }

    public DateFilter toDateFilter(Cursor cursor){
        return null;
    }
}
