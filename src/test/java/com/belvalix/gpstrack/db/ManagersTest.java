/*
 * Exercises the database managers against a fresh database from TestSupport.setUp. It covers the
 * config manager's single-row update rules, and track and heart-rate queries for paging, upload
 * status and filtering by phone or device. It also checks clearAll, reopening after closeDataBase,
 * and an upgrade from a version 1 schema built by hand.
 */
package com.belvalix.gpstrack.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.belvalix.gpstrack.TestSupport;
import com.belvalix.gpstrack.db.entity.ConfigBean;
import com.belvalix.gpstrack.db.entity.GpsTrack;
import com.belvalix.gpstrack.db.entity.PolarBleBean;
import com.belvalix.gpstrack.db.impl.ConfigBeanManager;
import com.belvalix.gpstrack.db.impl.DaoManager;
import com.belvalix.gpstrack.db.impl.GpsTrackManager;
import com.belvalix.gpstrack.db.impl.ManagerFactory;
import com.belvalix.gpstrack.db.impl.PolarBleBeanManager;
import com.belvalix.gpstrack.utils.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ManagersTest {

    /**
     * Longitude grows with the timestamp so rows can be told apart, e.g. timestamp 3 gives 116.403
     * and location time "t3".
     */
    public static GpsTrack track(String phone, long timestamp, int uploadStatus) {
        GpsTrack track = new GpsTrack();
        track.setPhone(phone);
        track.setLongitude(116.4 + timestamp / 1000.0);
        track.setLatitude(39.9);
        track.setTimestamp(timestamp);
        track.setLocationTime("t" + timestamp);
        track.setUploadStatus(uploadStatus);
        return track;
    }

    @Test
    public void storesAndReadsThroughTheManagers() throws Exception {
        Application app = TestSupport.setUp(true);
        ConfigBeanManager configs = ManagerFactory.getInstance().getConfigBeanManager();
        // A fresh database holds no config.
        assertNull(configs.getLastConfigBean());
        // After four updates one row remains and it holds the second config, so
        // updateLastConfigBean is expected to replace the single row and to ignore both a null
        // config and one with an empty phone.
        configs.updateLastConfigBean(new ConfigBean("13800138000", null, 1, 10, "张三", 1));
        configs.updateLastConfigBean(new ConfigBean("13900139000", null, 2, 20, "李四", 0));
        configs.updateLastConfigBean(null);
        configs.updateLastConfigBean(new ConfigBean("", null, 3, 30, "王五", 1));
        assertEquals(1, configs.queryBuilder().count());
        assertEquals("13900139000", configs.getLastConfigBean().getCurrentPhone());
        assertEquals(20, configs.getLastConfigBean().getIntervalTime());

        GpsTrackManager tracks = ManagerFactory.getInstance().getGpsTrackManager();
        // Phone A gets timestamps 1 to 5, with 1 and 2 marked uploaded and 3 to 5 pending; phone B
        // gets one pending track.
        for (int i = 1; i <= 5; i++) {
            tracks.save(track("A", i, i <= 2 ? 1 : 0));
        }
        tracks.save(track("B", 9, 0));
        // The expected 4 then 3 fit newest-first order, skipping one row and taking two.
        List<GpsTrack> page = tracks.queryList("A", 2, 1);
        assertEquals(4, page.get(0).getTimestamp());
        assertEquals(3, page.get(1).getTimestamp());
        assertEquals(5, tracks.getTotalCount("A"));
        assertEquals(3, tracks.getNotUploadCount("A"));
        assertEquals(3, tracks.queryNotUpload("A").size());
        // The pending track returned is the oldest one (3), while getLastGpsTrack returns the
        // newest overall (5).
        assertEquals(3, tracks.queryLastNotUpload("A").getTimestamp());
        assertEquals(5, tracks.getLastGpsTrack("A").getTimestamp());
        // Only phone B's rows are expected to go; phone A keeps all five.
        tracks.deleteOtherPhone("A");
        assertEquals(0, tracks.getTotalCount("B"));
        assertEquals(5, tracks.getTotalCount("A"));

        PolarBleBeanManager hrs = ManagerFactory.getInstance().getPolarBleBeanManager();
        for (int i = 1; i <= 3; i++) {
            PolarBleBean bean = new PolarBleBean();
            bean.setDeviceId("86A8C12F");
            bean.setHr(60 + i);
            bean.setTimestamp(i);
            bean.setUploadStatus(i == 1 ? 1 : 0);
            hrs.save(bean);
        }
        // Newest heart rate is 63; skipping one row and taking one gives 62; two rows are pending
        // because only the first was marked uploaded.
        assertEquals(63, hrs.getLastPolarBleBean("86A8C12F").getHr());
        assertEquals(62, hrs.queryList("86A8C12F", 1, 1).get(0).getHr());
        assertEquals(2, hrs.getNotUploadCount("86A8C12F"));
        assertEquals(2, hrs.queryNotUpload("86A8C12F").size());

        // clearAll empties tracks, heart rates and config, and the manager objects fetched earlier
        // keep working afterwards.
        ManagerFactory.getInstance().clearAll(app);
        assertEquals(0, tracks.getTotalCount("A"));
        assertEquals(0, hrs.getTotalCount("86A8C12F"));
        assertNull(configs.getLastConfigBean());

        // After closeDataBase, getInstance is expected to reopen the database and read it again.
        DaoManager.getInstance(app).closeDataBase();
        assertEquals(0, DaoManager.getInstance(app).getDaoSession().getGpsTrackDao().count());
    }

    @Test
    public void upgradeFromAnOlderSchemaKeepsTheRows() throws Exception {
        TestSupport.setUp(true);
        // The old file is written where DaoManager opens its database, so the managers open this
        // file instead of creating a new one.
        File dir = new File(FileUtil.getDBPath());
        dir.mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(new File(dir, DaoManager.DB_NAME), null);
        old.execSQL("CREATE TABLE GPS_TRACK (_id INTEGER PRIMARY KEY, PHONE TEXT, LONGITUDE REAL NOT NULL,"
                + " LATITUDE REAL NOT NULL, TIMESTAMP INTEGER NOT NULL, UPLOAD_STATUS INTEGER NOT NULL)");
        old.execSQL("CREATE TABLE CONFIG_BEAN (CURRENT_PHONE TEXT, UPDATE_TIME INTEGER NOT NULL, REMARK TEXT)");
        old.execSQL("INSERT INTO GPS_TRACK VALUES (7, '13800138000', 116.5, 39.9, 1000, 1)");
        old.execSQL("INSERT INTO CONFIG_BEAN VALUES ('13800138000', 5, '张三')");
        // Version 1 makes the next open see an older schema and run the upgrade.
        old.setVersion(1);
        old.close();

        GpsTrack kept = ManagerFactory.getInstance().getGpsTrackManager().getLastGpsTrack("13800138000");
        // Row id, coordinates and upload status survive the upgrade; columns missing from the old
        // tables read as null or 0.
        assertEquals(Long.valueOf(7), kept.getId());
        assertEquals(116.5, kept.getLongitude(), 0);
        assertEquals(1, kept.getUploadStatus());
        assertNull(kept.getLocProvider());
        ConfigBean config = ManagerFactory.getInstance().getConfigBeanManager().getLastConfigBean();
        assertEquals("张三", config.getRemark());
        assertEquals(0, config.getIntervalTime());
    }
}
