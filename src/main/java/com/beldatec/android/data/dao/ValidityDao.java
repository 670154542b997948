package com.beldatec.android.data.dao;

import android.database.Cursor;

import com.beldatec.android.cache.BaseDao;
import com.beldatec.android.model.Dictionaries;

public class ValidityDao extends BaseDao {

    public ValidityDao(String userId) {
        super(userId);
    }

    @Override
    public String getTableName() {
        return "Validity";
    }

    @Override
    public Object readRow(Cursor cursor) {
        return toValidity(cursor);
    }

    /**
     * ValidityDao ties this class to the "Validity" table. toValidity returns null without reading
     * the cursor, so every row maps to null.
     */
    public Dictionaries toValidity(Cursor cursor){
        return null;
    }
}
