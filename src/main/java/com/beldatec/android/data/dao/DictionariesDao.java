/*
 * Maps rows of the "dictionaries" table into Dictionaries objects. getTableName always returns
 * "dictionaries", whatever tableName holds; the tableName field only controls whether dictValue is
 * read.
 */
package com.beldatec.android.data.dao;

import android.database.Cursor;
import android.text.TextUtils;

import com.beldatec.android.cache.BaseDao;
import com.beldatec.android.model.Dictionaries;

public class DictionariesDao extends BaseDao {

    /**
     * Stays null with the one-argument constructor, and toDictionaries then tries to read the
     * dictValue column.
     */
    private String tableName;

    public DictionariesDao(String userId) {
        super(userId);
    }

    public DictionariesDao(String userId, String tableName) {
        super(userId);
        this.tableName = tableName;
    }

    @Override
    public String getTableName() {
        return "dictionaries";
    }

    @Override
    public Object readRow(Cursor cursor) {
        return toDictionaries(cursor);
    }

    /**
     * Each column is looked up by name. Unless tableName is exactly "dictionaries", the cursor
     * must also contain a dictValue column. For example, AppHelper passes "dictionaries", so its
     * queries can leave dictValue out of the column list.
     */
    public Dictionaries toDictionaries(Cursor cursor) {
        Dictionaries dictionaries = new Dictionaries();
        dictionaries.id = cursor.getString(cursor.getColumnIndex("id"));
        dictionaries.dictName = cursor.getString(cursor.getColumnIndex("dictName"));
        dictionaries.dictCode = cursor.getString(cursor.getColumnIndex("dictCode"));
        if (!TextUtils.equals(tableName, "dictionaries")) {
            dictionaries.dictValue = cursor.getString(cursor.getColumnIndex("dictValue"));
        }
        dictionaries.pid = cursor.getString(cursor.getColumnIndex("pid"));
        dictionaries.level = cursor.getString(cursor.getColumnIndex("level"));
        dictionaries.status = cursor.getString(cursor.getColumnIndex("status"));
        dictionaries.hasChild = cursor.getString(cursor.getColumnIndex("hasChild"));
        dictionaries.seq = cursor.getString(cursor.getColumnIndex("seq"));
        return dictionaries;
    }
}
