/*
 * Ties GradeFilterDao to the "gradeFilter" table and passes the user id to BaseDao. toGradeFilter
 * returns null without reading the cursor, so every row maps to null.
 */
package com.beldatec.android.data.dao;

import android.database.Cursor;

import com.beldatec.android.cache.BaseDao;
import com.beldatec.android.model.GradeFilter;

public class GradeFilterDao extends BaseDao {

    public GradeFilterDao(String userId) {
        super(userId);
    }

    @Override
    public String getTableName() {
        return "gradeFilter";
    }

    @Override
    public Object readRow(Cursor cursor) {
        return toGradeFilter(cursor);
    }

    public GradeFilter toGradeFilter(Cursor cursor){
        return null;
    }
}
