/*
 * Opens a database session that creates the folders table if it is missing and registers a single
 * DAO for Folders entities.
 */
package cn.evledex.mygreendao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;


/**
 * The app's database session: the folders table and its DAO.
 */
public class DaoSession extends AbstractDaoSession {
    private final FoldersDao foldersDao;

    public DaoSession(SQLiteDatabase db) {
        super(db);
        FoldersDao.createTable(db, true);
        DaoConfig foldersDaoConfig = new DaoConfig(db, FoldersDao.class);
        // With no identity scope, each load builds fresh Folders objects instead of reusing cached
        // ones.
        foldersDaoConfig.initIdentityScope(IdentityScopeType.None);
        foldersDao = new FoldersDao(foldersDaoConfig, this);
        registerDao(Folders.class, foldersDao);
    }

    public FoldersDao getFoldersDao() {
        return foldersDao;
    }
}
