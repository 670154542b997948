/*
 * Ties MarketDictionaryDao to the "marketDictionary" table and passes the user id to BaseDao.
 * toMarketDictionary returns null without reading the cursor, so every row maps to null.
 */
package com.beldatec.android.data.dao;

import android.database.Cursor;

import com.beldatec.android.cache.BaseDao;

public class MarketDictionaryDao extends BaseDao {

    public MarketDictionaryDao(String userId) {
        super(userId);
    }

    @Override
    public String getTableName() {
        return "marketDictionary";
    }

    @Override
    public Object readRow(Cursor cursor) {
        return toMarketDictionary(cursor);
    }

    public String toMarketDictionary(Cursor cursor){
        return null;
    }
}
