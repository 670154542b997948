/*
 * Holds the DictionarieDao for one session, built from its own copy of the config registered by
 * DaoMaster.
 */
package com.beldatec.greendao.gen;

import com.beldatec.android.bean.Dictionarie;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig dictionarieDaoConfig;

    private final DictionarieDao dictionarieDao;
    
    
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own identity scope, so cached entities are not shared
        // with other sessions from the same DaoMaster.
        dictionarieDaoConfig = daoConfigMap.get(DictionarieDao.class).clone();
        dictionarieDaoConfig.initIdentityScope(type);

        dictionarieDao = new DictionarieDao(dictionarieDaoConfig, this);

        registerDao(Dictionarie.class, dictionarieDao);
    }
    
    /**
     * Empties only the identity scope; rows in the database are untouched.
     */
    public void clear() {
        dictionarieDaoConfig.clearIdentityScope();
    }

    public DictionarieDao getDictionarieDao() {
        return dictionarieDao;
    }

}
