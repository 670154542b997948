/*
 * Ties LocationFilterDao to the "locationFilter" table and passes the user id to BaseDao.
 * toLocationFilter returns null without reading the cursor, so every row maps to null.
 */
package com.beldatec.android.data.dao;

import android.database.Cursor;

import com.beldatec.android.cache.BaseDao;
import com.beldatec.android.model.Dictionaries;

public class LocationFilterDao extends BaseDao {

    public LocationFilterDao(String userId) {
        super(userId);
    }

    @Override
    public String getTableName() {
        return "locationFilter";
    }

    @Override
    public Object readRow(Cursor cursor) {
        return toLocationFilter(cursor);
    }

    public Dictionaries toLocationFilter(Cursor cursor){
        return null;
    }
}
