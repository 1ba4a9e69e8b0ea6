/*
 * Queries Polar BLE rows for one device id, mirroring GpsTrackManager. It returns rows pending
 * upload, the newest row, paged history with the newest rows first, and row counts. A row is
 * treated as pending when its upload status is not equal to "1".
 */
package com.belvalix.gpstrack.db.impl;

import com.belvalix.gpstrack.db.dao.PolarBleBeanDao;
import com.belvalix.gpstrack.db.entity.PolarBleBean;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;

public class PolarBleBeanManager extends BaseBeanManager<PolarBleBean, Long> {

    public PolarBleBeanManager(AbstractDao dao) {
        super(dao);
    }

    public List<PolarBleBean> queryNotUpload(String deviceId){
        // No sort order is set, so pending rows come back in whatever order the database returns
        // them.
        QueryBuilder<PolarBleBean> query = queryBuilder()
                .where(PolarBleBeanDao.Properties.DeviceId.eq(deviceId),
                        PolarBleBeanDao.Properties.UploadStatus.notEq("1"));
        return query.list();
    }

    public PolarBleBean getLastPolarBleBean(String deviceId) {
        // Rows are sorted by descending timestamp and limited to one, which gives the latest row
        // for the device, or null when the device has none.
        QueryBuilder<PolarBleBean> query = queryBuilder()
                .where(PolarBleBeanDao.Properties.DeviceId.eq(deviceId))
                .orderDesc(PolarBleBeanDao.Properties.Timestamp)
                .limit(1);

        List<PolarBleBean> list = query.list();

        if (list.size() > 0){
            return list.get(0);
        }
        return null;
    }

    public List<PolarBleBean> queryList(String deviceId, int limit, int offset) {
        // For example, limit 50 with offset 100 skips the newest 100 rows and returns the next 50.
        QueryBuilder<PolarBleBean> query = queryBuilder()
                .where(PolarBleBeanDao.Properties.DeviceId.eq(deviceId))
                .orderDesc(PolarBleBeanDao.Properties.Timestamp)
                .offset(offset)
                .limit(limit);

        return  query.list();
    }

    public long getTotalCount(String deviceId) {
        // count runs a counting query without loading the entities.
        return queryBuilder()
                .where(PolarBleBeanDao.Properties.DeviceId.eq(deviceId))
                .count();
    }

    public long getNotUploadCount(String deviceId) {
        // Uses the same filter as queryNotUpload, so at the moment of the call it equals the size
        // of that list.
        return queryBuilder()
                .where(PolarBleBeanDao.Properties.DeviceId.eq(deviceId),
                        PolarBleBeanDao.Properties.UploadStatus.notEq("1"))
                .count();
    }
}
