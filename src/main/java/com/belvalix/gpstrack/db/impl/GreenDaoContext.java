/*
 * Wraps the application context so that SQLite databases opened through it are placed under
 * FileUtil.getDBPath() instead of the default database directory. getDatabasePath creates the
 * directory and an empty file when they are missing, and falls back to the default path if the
 * file cannot be made. Both openOrCreateDatabase overrides open the file that getDatabasePath
 * returns.
 */
package com.belvalix.gpstrack.db.impl;

import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belvalix.gpstrack.app.AppContext;
import com.belvalix.gpstrack.utils.FileUtil;

import java.io.File;
import java.io.IOException;

/**
 * 将数据库文件放到 FileUtil.getDBPath() 指定的目录下
 */
public class GreenDaoContext extends ContextWrapper {

    public GreenDaoContext() {
        super(AppContext.getInstance());
    }

    @Override
    public File getDatabasePath(String name) {
        //获取数据库所在目录
        String dbDir = FileUtil.getDBPath();
        // Logs the directory at error level on every path lookup.
        Log.e("database","数据库地址："+dbDir);
        String dbPath = dbDir + File.separator + name;//数据库路径

        //判断目录是否存在，不存在则创建该目录
        File dirFile = new File(dbDir);
        // The result of mkdirs is not checked; if the directory cannot be made, createNewFile
        // below throws, the exception is caught and the default path is used.
        if (!dirFile.exists())
            dirFile.mkdirs();

        //数据库文件是否创建成功
        boolean isFileCreateSuccess = false;
        //判断文件是否存在，不存在则创建该文件
        File dbFile = new File(dbPath);
        if (!dbFile.exists()) {
            try {
                isFileCreateSuccess = dbFile.createNewFile();//创建文件
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else
            isFileCreateSuccess = true;

        //返回数据库文件对象
        if (isFileCreateSuccess){
            return dbFile;
        }else{
            // Used when createNewFile returned false or threw, so the database still opens at the
            // default location.
            return super.getDatabasePath(name);
        }
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        // The mode argument is not used; the file is opened with only the cursor factory.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory,
                                               DatabaseErrorHandler errorHandler) {
        // The error handler is not passed on, so this overload opens the file exactly as the
        // three-argument one does.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }
}
