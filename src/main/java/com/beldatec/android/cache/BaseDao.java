/*
 * Gives table-specific DAOs shared SQLite read and write helpers plus a per-user file store.
 * Subclasses supply getTableName(), which every insert, delete, query and update uses, and
 * readRow(), which query calls once per result row to turn the current cursor position into a T.
 * Each write opens the writable database and runs one statement inside a transaction. The
 * transaction is marked successful only if the statement returned, so endTransaction either
 * commits or rolls back. The file helpers share the directory storageRoot/data/<uid>/, where uid
 * is the constructor argument.
 */
package com.beldatec.android.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.beldatec.android.ZYBApplication;
import com.beldatec.android.api.AppSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseDao<T> {

    /**
     * DbHelper ignores the name it is given, so every subclass shares the single beldatec.db file
     * whatever getTableName() returns.
     */
    private DbHelper dbHelper;

    private String dataDir="0";

    /**
     * The uid becomes the subdirectory that writeFile and readFile use; for example, uid "42" maps
     * to storageRoot/data/42/.
     */
    public BaseDao(String uid) {
        this.dataDir = uid;
        dbHelper = new DbHelper(ZYBApplication.appContext, getTableName(), null);
    }



    public abstract String getTableName();

    public abstract T readRow(Cursor cursor);

    /**
     * Returns the row id from SQLiteDatabase.insert, which is -1 when SQLite rejects the row; if
     * an exception is thrown and caught here, 0 is returned instead.
     */
    public long insert(ContentValues contentValues) throws Exception {
        long result = 0;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            result = db.insert(getTableName(), "", contentValues);
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
        return result;
    }

    public int delete(String where, String[] args) {
        int result = 0;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            result = db.delete(getTableName(), where, args);
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
        return result;
    }

    /**
     * Reads without a transaction on the readable database; no matching rows gives an empty list,
     * and the cursor is closed even if readRow throws.
     */
    public List<T> query(String[] projection, String selection,
                         String[] selectionArgs, String groupBy, String having, String sortBy) throws Exception {
        List<T> result = new ArrayList<T>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(getTableName(), projection, selection,
                selectionArgs, groupBy, having, sortBy);
        try {
            while (cursor.moveToNext()) {
                result.add(this.readRow(cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    public void update(ContentValues contentValues, String where,
                       String[] selectionArgs) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            db.update(getTableName(), contentValues, where, selectionArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 写文件
     */

    public boolean writeFile(String fileName, String content) throws Exception {
        String dataPath = AppSettings.storageRoot + "/data/";
        // 创建多级目录
        String root = dataPath + dataDir + "/";
        File path = new File(root);
        if (!path.exists()) {
            // mkdirs creates every missing parent directory, so the first write for a new uid
            // works.
            path.mkdirs();
        }
        File file = new File(root, fileName);
        // Opening without append truncates the file, so each call replaces its whole content.
        FileOutputStream out = new FileOutputStream(file);
        // 写入文件
        out.write(content.getBytes());
        out.flush();
        // 关闭流
        out.close();
        return true;
    }

    /**
     * 读取文件
     */
    public String readFile(String fileName) throws IOException {
        String dataPath = AppSettings.storageRoot + "/data/";
        StringBuilder builder = new StringBuilder();
        String root = dataPath + dataDir + "/" + fileName;
        File file = new File(root);
        if (!file.exists()) {
            return "";
        }
        FileReader fileReader = new FileReader(file);
        BufferedReader bufferedReader = new BufferedReader(fileReader);
        String line;
        // readLine strips line terminators and none are added back, so a file holding "a\nb" comes
        // back as "ab".
        while ((line = bufferedReader.readLine()) != null) {
            builder.append(line);
        }
        bufferedReader.close();
        return builder.toString();
    }

}
