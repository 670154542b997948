package com.beldatec.android.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * onCreate runs only when beldatec.db is first created. Raising DATABASE_VERSION calls onUpgrade,
 * which currently applies no schema changes.
 */
public class DbHelper extends SQLiteOpenHelper {
    public static final int DATABASE_VERSION = 1;

    // All tables live in one database file; name and factory are ignored.
    public DbHelper(Context context, String name,
                    SQLiteDatabase.CursorFactory factory) {
        super(context, "beldatec.db", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DbSchema.userInfoTableSql);
        db.execSQL(DbSchema.dictionariesTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
