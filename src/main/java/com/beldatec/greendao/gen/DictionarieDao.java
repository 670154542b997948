/*
 * Maps Dictionarie entities to the DICTIONARIE SQLite table for greenDAO. It creates and drops the
 * table, binds entity fields to insert and update statements, reads rows from cursors back into
 * entities, and uses the autoincremented _id column as the key. Properties, createTable, both
 * bindValues methods and both readEntity methods share one column order, so adding or moving a
 * column means changing all of them together. Every field is nullable, and null values are stored
 * and read back as SQL NULL.
 */
package com.beldatec.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.beldatec.android.bean.Dictionarie;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DICTIONARIE".
*/
public class DictionarieDao extends AbstractDao<Dictionarie, Long> {

    public static final String TABLENAME = "DICTIONARIE";

    /**
     * Properties of entity Dictionarie.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 10 follow the column order of createTable, so property n is read at cursor
         * offset+n and bound at index n+1; only _id is flagged as the primary key.
         */
        public final static Property underscoreIdProperty = new Property(0, Long.class, "_id", true, "_id");
        /**
         * This id is an ordinary text column and not the key, unlike _id; nothing here makes it
         * unique.
         */
        public final static Property idProperty = new Property(1, String.class, "id", false, "ID");
        public final static Property dictNameProperty = new Property(2, String.class, "dictName", false, "DICT_NAME");
        public final static Property dictCodeProperty = new Property(3, String.class, "dictCode", false, "DICT_CODE");
        public final static Property dictValueProperty = new Property(4, String.class, "dictValue", false, "DICT_VALUE");
        public final static Property pidProperty = new Property(5, String.class, "pid", false, "PID");
        public final static Property levelProperty = new Property(6, String.class, "level", false, "LEVEL");
        public final static Property statusProperty = new Property(7, String.class, "status", false, "STATUS");
        public final static Property hasChildProperty = new Property(8, String.class, "hasChild", false, "HAS_CHILD");
        public final static Property seqProperty = new Property(9, String.class, "seq", false, "SEQ");
        public final static Property typeCodeProperty = new Property(10, String.class, "typeCode", false, "TYPE_CODE");
    }


    public DictionarieDao(DaoConfig config) {
        super(config);
    }
    
    public DictionarieDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing on an existing table; with false it
        // fails if the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, so SQLite uses it as the rowid and assigns a value when it
        // is left NULL, and AUTOINCREMENT keeps ids of deleted rows from being reused; every other
        // column is TEXT with no NOT NULL constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"DICTIONARIE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: underscoreId
                "\"ID\" TEXT," + // 1: id
                "\"DICT_NAME\" TEXT," + // 2: dictName
                "\"DICT_CODE\" TEXT," + // 3: dictCode
                "\"DICT_VALUE\" TEXT," + // 4: dictValue
                "\"PID\" TEXT," + // 5: pid
                "\"LEVEL\" TEXT," + // 6: level
                "\"STATUS\" TEXT," + // 7: status
                "\"HAS_CHILD\" TEXT," + // 8: hasChild
                "\"SEQ\" TEXT," + // 9: seq
                "\"TYPE_CODE\" TEXT);"); // 10: typeCode
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an error from SQLite.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DICTIONARIE\"";
        db.execSQL(sql);
    }

    /**
     * Binds fields at 1-based indexes equal to the property ordinal plus one, e.g. dictName
     * (ordinal 2) at index 3. clearBindings first resets every parameter to NULL, so a null field
     * is simply skipped and stored as NULL, and no value from an earlier entity bound to the same
     * statement survives.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Dictionarie entity) {
        stmt.clearBindings();
 
        Long underscoreId = entity.get_id();
        // A null _id leaves parameter 1 NULL, which lets SQLite pick the next id on insert.
        if (underscoreId != null) {
            stmt.bindLong(1, underscoreId);
        }
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }
 
        String dictName = entity.getDictName();
        if (dictName != null) {
            stmt.bindString(3, dictName);
        }
 
        String dictCode = entity.getDictCode();
        if (dictCode != null) {
            stmt.bindString(4, dictCode);
        }
 
        String dictValue = entity.getDictValue();
        if (dictValue != null) {
            stmt.bindString(5, dictValue);
        }
 
        String pid = entity.getPid();
        if (pid != null) {
            stmt.bindString(6, pid);
        }
 
        String level = entity.getLevel();
        if (level != null) {
            stmt.bindString(7, level);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(8, status);
        }
 
        String hasChild = entity.getHasChild();
        if (hasChild != null) {
            stmt.bindString(9, hasChild);
        }
 
        String seq = entity.getSeq();
        if (seq != null) {
            stmt.bindString(10, seq);
        }
 
        String typeCode = entity.getTypeCode();
        if (typeCode != null) {
            stmt.bindString(11, typeCode);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, for the platform SQLiteStatement; the two
     * must stay identical in order and null handling.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Dictionarie entity) {
        stmt.clearBindings();
 
        Long underscoreId = entity.get_id();
        if (underscoreId != null) {
            stmt.bindLong(1, underscoreId);
        }
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }
 
        String dictName = entity.getDictName();
        if (dictName != null) {
            stmt.bindString(3, dictName);
        }
 
        String dictCode = entity.getDictCode();
        if (dictCode != null) {
            stmt.bindString(4, dictCode);
        }
 
        String dictValue = entity.getDictValue();
        if (dictValue != null) {
            stmt.bindString(5, dictValue);
        }
 
        String pid = entity.getPid();
        if (pid != null) {
            stmt.bindString(6, pid);
        }
 
        String level = entity.getLevel();
        if (level != null) {
            stmt.bindString(7, level);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(8, status);
        }
 
        String hasChild = entity.getHasChild();
        if (hasChild != null) {
            stmt.bindString(9, hasChild);
        }
 
        String seq = entity.getSeq();
        if (seq != null) {
            stmt.bindString(10, seq);
        }
 
        String typeCode = entity.getTypeCode();
        if (typeCode != null) {
            stmt.bindString(11, typeCode);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Checks isNull first so a NULL key comes back as null rather than whatever getLong yields
        // for NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * offset is where this entity's columns start in the row, so columns offset+0 to offset+10 are
     * read; with offset 4, _id comes from column 4 and typeCode from column 14. Each value is
     * null-checked, so NULL columns become null fields.
     */
    @Override
    public Dictionarie readEntity(Cursor cursor, int offset) {
        Dictionarie entity = new Dictionarie( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // underscoreId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // dictName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // dictCode
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // dictValue
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // pid
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // level
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // status
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // hasChild
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // seq
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // typeCode
        );
        return entity;
    }
     
    /**
     * Overwrites every field of an existing entity, including _id, from the same eleven columns,
     * so a NULL column clears the field rather than keeping the old value.
     */
    @Override
    public void readEntity(Cursor cursor, Dictionarie entity, int offset) {
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDictName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDictCode(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDictValue(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPid(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLevel(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setStatus(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setHasChild(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSeq(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTypeCode(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    /**
     * SQLite's rowid is the _id column here, so the row id returned by the insert is stored
     * straight back into the entity and returned as its key.
     */
    @Override
    protected final Long updateKeyAfterInsert(Dictionarie entity, long rowId) {
        entity.set_id(rowId);
        return rowId;
    }
    
    /**
     * A null entity yields a null key instead of an exception.
     */
    @Override
    public Long getKey(Dictionarie entity) {
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this uses entity without a null check, so it needs a non-null entity; it
     * returns false while _id is null.
     */
    @Override
    public boolean hasKey(Dictionarie entity) {
        return entity.get_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
