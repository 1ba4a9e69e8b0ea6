/*
 * A process-wide holder of the three table managers. Each manager is built lazily on first request
 * from a DAO of DaoManager's shared session, which is always obtained with the application
 * context. Once created, a manager is cached and keeps the DAO it was built with.
 */
package com.belvalix.gpstrack.db.impl;

import android.content.Context;

import com.belvalix.gpstrack.app.AppContext;

public class ManagerFactory {

    private static ManagerFactory mInstance;

    private GpsTrackManager mGpsTrackManager;

    private ConfigBeanManager mConfigBeanManager;

    private PolarBleBeanManager mPolarBleBeanManager;

    public static ManagerFactory getInstance(){
        if (mInstance == null){
            synchronized (ManagerFactory.class){
                if (mInstance == null){
                    mInstance = new ManagerFactory();
                }
            }
        }

        return mInstance;
    }

    public GpsTrackManager getGpsTrackManager(){
        if (mGpsTrackManager == null){
            // Building the first manager also opens the database, since getDaoSession creates the
            // master and session on demand.
            mGpsTrackManager = new GpsTrackManager(DaoManager.getInstance(AppContext.getInstance())
            .getDaoSession().getGpsTrackDao());
        }
        return mGpsTrackManager;
    }

    public ConfigBeanManager getConfigBeanManager(){
        if (mConfigBeanManager == null){
            mConfigBeanManager = new ConfigBeanManager(DaoManager.getInstance(AppContext.getInstance())
                    .getDaoSession().getConfigBeanDao());
        }

        return mConfigBeanManager;
    }

    public PolarBleBeanManager getPolarBleBeanManager(){
        if (mPolarBleBeanManager == null){
            mPolarBleBeanManager = new PolarBleBeanManager(DaoManager.getInstance(AppContext.getInstance())
                    .getDaoSession().getPolarBleBeanDao());
        }

        return mPolarBleBeanManager;
    }

    /**
     * 删除数据库表
     */
    public void clearAll(Context context) {
        // The context passed here matters only if DaoManager has not been created yet; otherwise
        // the existing singleton is used.
        DaoManager.getInstance(context).deleSQL();
    }
}
