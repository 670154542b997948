/*
 * Ties ServerRequireDao to the "ServerRequire" table, which AppHelper reads as a JSON dictionary
 * list through readFile. Its row converter returns null without reading the cursor.
 */
package com.beldatec.android.data.dao;

import android.database.Cursor;

import com.beldatec.android.cache.BaseDao;
import com.beldatec.android.model.Dictionaries;

public class ServerRequireDao extends BaseDao {

    public ServerRequireDao(String userId) {
        super(userId);
    }

    @Override
    public String getTableName() {
        return "ServerRequire";
    }

    @Override
    public Object readRow(Cursor cursor) {
        return toServerRequire(cursor);
    }

    public Dictionaries toServerRequire(Cursor cursor){
        return null;
    }

}
