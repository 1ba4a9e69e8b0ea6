/*
 * Replaces the upgrade step of greenDAO's DevOpenHelper, which drops and recreates all tables,
 * with a MigrationHelper migration for the three listed DAOs. This lets existing rows carry over
 * when the schema version changes.
 */
package com.belvalix.gpstrack.db.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.belvalix.gpstrack.db.dao.ConfigBeanDao;
import com.belvalix.gpstrack.db.dao.DaoMaster;
import com.belvalix.gpstrack.db.dao.GpsTrackDao;
import com.belvalix.gpstrack.db.dao.PolarBleBeanDao;
import com.github.yuweiguocn.library.greendao.MigrationHelper;

import org.greenrobot.greendao.database.Database;

public class MySQLiteOpenHelper extends DaoMaster.DevOpenHelper {
    public MySQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // MigrationHelper saves the listed tables' data, calls onDropAllTables and then
        // onCreateAllTables through this listener, and copies the saved rows back into the columns
        // that still exist.
        MigrationHelper.migrate(db, new MigrationHelper.ReCreateAllTableListener() {
            @Override
            public void onCreateAllTables(Database db, boolean ifNotExists) {
                //创建所有的表
                DaoMaster.createAllTables(db, ifNotExists);
            }

            @Override
            public void onDropAllTables(Database db, boolean ifExists) {
                //删除所有的表
                DaoMaster.dropAllTables(db, ifExists);
            }
        }, GpsTrackDao.class,  // 注意：这里需要将前面生成的Dao层的java文件写进来才能生效，记得同时把包名也加上
                ConfigBeanDao.class,        //不写不会报错，但迁移不成功
                PolarBleBeanDao.class);
    }


}
