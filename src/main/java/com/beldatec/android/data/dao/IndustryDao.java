/*
 * Ties IndustryDao to the "industry" table and passes the user id to BaseDao. toIndustry returns
 * null without reading the cursor, so every row maps to null.
 */
package com.beldatec.android.data.dao;

import android.database.Cursor;

import com.beldatec.android.cache.BaseDao;
import com.beldatec.android.model.Industry;

public class IndustryDao extends BaseDao {

    public IndustryDao(String userId) {
        super(userId);
    }

    @Override
    public String getTableName() {
        return "industry";
    }

    @Override
    public Object readRow(Cursor cursor) {
        return toIndustry(cursor);
    }

    public Industry toIndustry(Cursor cursor){
        return null;
    }
}
