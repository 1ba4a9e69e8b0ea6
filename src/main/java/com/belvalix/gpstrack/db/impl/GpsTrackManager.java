/*
 * Queries GPS track rows for one phone through the greenDAO query builder inherited from
 * BaseBeanManager. It returns paged history with the newest rows first, rows not yet uploaded, row
 * counts and the latest fix. The not-uploaded queries select rows whose upload status is not equal
 * to "1", and deleteOtherPhone removes the rows of every other phone.
 */
package com.belvalix.gpstrack.db.impl;

import com.belvalix.gpstrack.db.dao.GpsTrackDao;
import com.belvalix.gpstrack.db.entity.GpsTrack;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;

public class GpsTrackManager extends BaseBeanManager<GpsTrack, Long> {

    public GpsTrackManager(AbstractDao dao) {
        super(dao);
    }

    public void deleteOtherPhone(String phone) {
        // The column name comes from the generated property, so it follows the schema; the phone
        // is bound as a parameter rather than concatenated into the SQL.
        String sql = "DELETE FROM GPS_TRACK WHERE " + GpsTrackDao.Properties.Phone.columnName + " <> ?";
        execSQL(sql, new String[]{phone});
    }

    public List<GpsTrack> queryNotUpload(String phone) {
        QueryBuilder<GpsTrack> query = queryBuilder()
                .where(GpsTrackDao.Properties.Phone.eq(phone),
                        GpsTrackDao.Properties.UploadStatus.notEq("1"));

        return query.list();
    }

    /**
     * Rows are sorted by ascending timestamp and limited to one, so this returns the oldest
     * pending row for the phone, or null when none is pending.
     */
    public GpsTrack queryLastNotUpload(String phone) {
        QueryBuilder<GpsTrack> query = queryBuilder()
                .where(GpsTrackDao.Properties.Phone.eq(phone),
                        GpsTrackDao.Properties.UploadStatus.notEq("1"))
                .orderAsc(GpsTrackDao.Properties.Timestamp)
                .limit(1);

        List<GpsTrack> list = query.list();

        if (list.size() > 0){
            return list.get(0);
        }

        return null;
    }

    /**
     * Rows are sorted by descending timestamp and limited to one, which gives the most recent
     * track for the phone, or null when the phone has no rows.
     */
    public GpsTrack getLastGpsTrack(String phone) {
        QueryBuilder<GpsTrack> query = queryBuilder()
                .where(GpsTrackDao.Properties.Phone.eq(phone))
                .orderDesc(GpsTrackDao.Properties.Timestamp)
                .limit(1);

        List<GpsTrack> list = query.list();

        if (list.size() > 0){
            return list.get(0);
        }
        return null;
    }

    /**
     * The offset skips rows before the limit applies; for example, limit 20 with offset 40 returns
     * rows 41 to 60 of the newest-first order, that is, the third page of 20.
     */
    public List<GpsTrack> queryList(String phone, int limit, int offset) {
        QueryBuilder<GpsTrack> queryBuilder = queryBuilder()
                .where(GpsTrackDao.Properties.Phone.eq(phone))
                .orderDesc(GpsTrackDao.Properties.Timestamp)
                .offset(offset)
                .limit(limit);

        return queryBuilder.list();
    }

    public long getTotalCount(String phone) {
        // count runs a counting query rather than loading the rows.
        return queryBuilder()
                .where(GpsTrackDao.Properties.Phone.eq(phone))
                .count();
    }

    public long getNotUploadCount(String phone) {
        // Uses the same filter as queryNotUpload, so at the moment of the call it equals the size
        // of that list.
        return queryBuilder()
                .where(GpsTrackDao.Properties.Phone.eq(phone),
                        GpsTrackDao.Properties.UploadStatus.notEq("1"))
                .count();
    }
}
