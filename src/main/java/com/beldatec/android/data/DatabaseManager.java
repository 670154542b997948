/*
 * Holds one lazily built greenDAO master and session for the "greendao_beldatec" database and runs
 * dictionary insert, update and delete-all operations through that session. The master is built on
 * first access, and the session is built from it. Closing the session clears and drops it, so the
 * next getDaoSession call creates a fresh session from the same master.
 */
package com.beldatec.android.data;

import com.beldatec.android.bean.Dictionarie;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.Logger;
import com.beldatec.greendao.gen.DaoMaster;
import com.beldatec.greendao.gen.DaoSession;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Singleton owning the greenDAO master and session for the "greendao_beldatec" database.
 */
public class DatabaseManager {
    private static final String TAG = "b";

    private static final String dbName = "greendao_beldatec";

    private DaoMaster.DevOpenHelper openHelper;
    private DaoMaster daoMaster;
    private DaoSession daoSession;

    private DatabaseManager() {
    }

    /**
     * 静态内部类实现单例
     */
    private static class InstanceHolder {
        /**
         * The holder class is initialised on the first getInstance call, and the JVM builds
         * INSTANCE exactly once.
         */
        private static final DatabaseManager INSTANCE = new DatabaseManager();
    }

    public static synchronized DatabaseManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public DaoMaster getDaoMaster() {
        if (daoMaster == null) {
            // The helper opens a writable database, which creates or upgrades the schema on first
            // access.
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(CommonUtils.getAppContext(), dbName, null);
            daoMaster = new DaoMaster(helper.getWritableDatabase());
        }
        return daoMaster;
    }

    /**
     * Builds the master first if needed, so callers never have to call getDaoMaster themselves.
     */
    public DaoSession getDaoSession() {
        if (daoSession == null) {
            if (daoMaster == null) {
                daoMaster = getDaoMaster();
            }
            daoSession = daoMaster.newSession();
        }
        return daoSession;
    }

    /**
     * Sets static QueryBuilder flags, so SQL and argument logging turns on for every query builder
     * in the process.
     */
    public void enableSqlLog() {
        QueryBuilder.LOG_SQL = true;
        QueryBuilder.LOG_VALUES = true;
    }


    /**
     * 关闭数据库
     */
    public void closeAll() {
        closeOpenHelper();
        closeDaoSession();
    }

    public void closeOpenHelper() {
        if (openHelper != null) {
            openHelper.close();
            openHelper = null;
        }
    }

    /**
     * clear empties the session's entity cache. Nulling the field makes the next getDaoSession
     * create a new session.
     */
    public void closeDaoSession() {
        if (daoSession != null) {
            daoSession.clear();
            daoSession = null;
        }
    }


    /**
     * 更新字典
     *
     * @param dictionarie 字典实体
     * @return
     */
    public boolean updateDictionary(Dictionarie dictionarie) {
        // Returns false only when greenDAO throws, and the stack trace is printed.
        boolean isSuccess = true;
        try {
            DaoSession daoSession = getDaoSession();
            daoSession.update(dictionarie);
        } catch (Exception e) {
            isSuccess = false;
            e.printStackTrace();
        }

        return isSuccess;
    }


    /**
     * 插入一条字典记录
     *
     * @param dictionarie 字典实体
     * @return
     */
    public boolean insertDictionary(Dictionarie dictionarie) {
        boolean isSuccess;

        // greenDAO's insert returns the new row id. There is no try here, so insert failures reach
        // the caller.
        isSuccess= getDaoSession().getDictionarieDao().insert(dictionarie) != -1;
        Logger.log(TAG, "insert Dictionarie :" + isSuccess + "-->" + dictionarie.toString());
        return isSuccess;
    }


    /**
     * 删除字典表
     *
     * @return
     */
    public boolean deleteAllDictionaries() {
        // Deletes every Dictionarie row. Returns false if an exception was caught.
        boolean isSuccess = true;
        try {
            DaoSession daoSession = getDaoSession();
            daoSession.deleteAll(Dictionarie.class);
        } catch (Exception ex) {
            isSuccess = false;
            ex.printStackTrace();
        }
        return isSuccess;
    }


}
