package com.belvalix.gpstrack.db.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * One heart rate reading from a Polar device. uploadStatus is 1 once uploaded, 0 while pending.
 */
@Entity
public class PolarBleBean {

    @Id
    private Long id;

    private String deviceId;

    private int hr;

    private String remark;

    private long timestamp;

    private int uploadStatus;

    @Generated(hash = 1052745236)
    public PolarBleBean(Long id, String deviceId, int hr, String remark,
            long timestamp, int uploadStatus) {
        this.id = id;
        this.deviceId = deviceId;
        this.hr = hr;
        this.remark = remark;
        this.timestamp = timestamp;
        this.uploadStatus = uploadStatus;
    }

    @Generated(hash = 1911528431)
    public PolarBleBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getHr() {
        return this.hr;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getUploadStatus() {
        return this.uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }
}
