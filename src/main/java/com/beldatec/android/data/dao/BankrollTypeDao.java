/*
 * Ties BankrollTypeDao to the "BankrollType" table and passes the user id to BaseDao. Its row
 * converter returns null whatever the cursor holds.
 */
package com.beldatec.android.data.dao;

import android.database.Cursor;

import com.beldatec.android.cache.BaseDao;
import com.beldatec.android.model.Dictionaries;

public class BankrollTypeDao extends BaseDao {

    public BankrollTypeDao(String userId) {
        super(userId);
    }

    @Override
    public String getTableName() {
        return "BankrollType";
    }

    @Override
    public Object readRow(Cursor cursor) {
        return toBankrollType(cursor);
    }

    public Dictionaries toBankrollType(Cursor cursor){
        return null;
    }
}
