/*
 * Lazily builds and caches the greenDAO stack for gpstrack.db. On its first call, getDaoSession
 * creates the DaoMaster, which opens a MySQLiteOpenHelper over a GreenDaoContext so the file lives
 * in the directory that context chooses, and then caches one shared session. closeDataBase closes
 * the helper and drops the cached session and master, so the next getDaoSession call rebuilds all
 * three. deleSQL drops and recreates every table and clears the cached session.
 */
package com.belvalix.gpstrack.db.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.belvalix.gpstrack.db.dao.DaoMaster;
import com.belvalix.gpstrack.db.dao.DaoSession;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.QueryBuilder;

public class DaoManager {

    /**
     * 数据库名称
     */
    public static final String DB_NAME = "gpstrack.db";

    /**
     * DaoManger单例
     */
    private static DaoManager mDaoManager;

    /**
     * 上下文
     */
    private Context context;

    /**
     * 辅助类
     */
    private DaoMaster.DevOpenHelper mHelper;

    /**
     * 数据库
     */
    private DaoMaster mDaoMaster;

    /**
     * Session
     */
    private DaoSession mDaoSession;

    /**
     * 初始化
     */
    public DaoManager(Context context) {
        this.context = context;
    }

    /**
     * 单例模式
     */
    public static DaoManager getInstance(Context context) {
        // Only the context from the first call is kept; later calls return the same instance
        // whatever context they pass.
        if (mDaoManager == null) {
            synchronized (DaoManager.class) {
                if (mDaoManager == null)
                    mDaoManager = new DaoManager(context);
            }
        }
        return mDaoManager;
    }

    /**
     * 获取DaoSession
     * 多线程中，尽量不要同时调用两个事务操作
     */
    public synchronized DaoSession getDaoSession() {

        // The method is synchronized on the instance, so concurrent first calls cannot create two
        // sessions.
        if (mDaoSession == null) {
            mDaoSession = getDaoMaster().newSession();
        }

        return mDaoSession;
    }

    /**
     * 是否开启数据库调试SQL（正式版本请关闭）
     */
    public void setDebug(boolean isDebug) {
        // These are static flags on QueryBuilder, so they turn SQL logging on or off for every
        // query in the process, not just for queries made through this manager.
        QueryBuilder.LOG_SQL = isDebug;
        QueryBuilder.LOG_VALUES = isDebug;
    }

    /**
     * 关闭数据库
     */
    public synchronized void closeDataBase() {
        // The helper is closed before the session is cleared; resetting mDaoMaster last makes
        // getDaoMaster open a fresh helper and database on its next call.
        closeHelper();
        closeDaoSession();
        mDaoMaster = null;
    }

    /**
     * 获取DaoMaster
     */
    private DaoMaster getDaoMaster() {
        if (mDaoMaster == null) {
            // 创建context
            Context context = new GreenDaoContext();
            // The database is opened through a GreenDaoContext built from the application
            // instance, not through the context field, so the file location comes from that
            // wrapper's getDatabasePath.
            mHelper = new MySQLiteOpenHelper(context, DB_NAME, null);
            Database writableDb = mHelper.getWritableDb();
            mDaoMaster = new DaoMaster(writableDb);
        }
        return mDaoMaster;
    }

    /**
     * 获取可写的数据库
     */
    private SQLiteDatabase getWritableDatabase() {
        // Reuses the helper that getDaoMaster created when one exists; otherwise it opens a new
        // helper without creating a DaoMaster or a session.
        if (mHelper == null) {
            // 创建context
            Context context = new GreenDaoContext();
            mHelper = new MySQLiteOpenHelper(context, DB_NAME, null);
        }
        return mHelper.getWritableDatabase();
    }

    /**
     * 删除所有表以及创建所有表
     */
    public void deleSQL() {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        // A separate DaoMaster over the same database. Dropping and recreating every table erases
        // all rows, so the cached session's entities are cleared too.
        DaoMaster daoMaster = new DaoMaster(writableDatabase);
        // Passing true makes the drop skip tables that do not exist and the create skip tables
        // that already exist.
        DaoMaster.dropAllTables(daoMaster.getDatabase(), true);
        DaoMaster.createAllTables(daoMaster.getDatabase(), true);
        if (mDaoSession != null) {
            mDaoSession.clear();
        }

    }

    /**
     * 关闭 DaoSession
     */
    private void closeDaoSession() {
        if (mDaoSession != null) {
            // Clearing empties the session's entity cache before the reference is dropped.
            mDaoSession.clear();
            mDaoSession = null;
        }
    }

    /**
     * 关闭 所有的操作数据库的Helper类
     */
    private void closeHelper() {
        if (mHelper != null) {
            mHelper.close();
            mHelper = null;
        }
    }


}
