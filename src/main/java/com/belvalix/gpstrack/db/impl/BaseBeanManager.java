package com.belvalix.gpstrack.db.impl;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Thin wrapper over one DAO; subclasses add their queries.
 */
public class BaseBeanManager<T, K> {

    private AbstractDao<T, K> mDao;

    @SuppressWarnings("unchecked")
    public BaseBeanManager(AbstractDao dao) {
        mDao = dao;
    }

    public QueryBuilder<T> queryBuilder() {
        return mDao.queryBuilder();
    }

    public void save(T item) {
        mDao.insert(item);
    }

    public void saveOrUpdate(T item) {
        mDao.insertOrReplace(item);
    }

    /**
     * Updates the row with the item's key, e.g. to mark it uploaded.
     */
    public void update(T item) {
        mDao.update(item);
    }

    public void deleteAll() {
        mDao.deleteAll();
    }

    public void execSQL(String sql, Object[] bindArgs) {
        mDao.getDatabase().execSQL(sql, bindArgs);
    }
}
