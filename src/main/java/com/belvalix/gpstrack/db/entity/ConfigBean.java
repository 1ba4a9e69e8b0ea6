/*
 * A plain data holder for one configuration record: a phone, a device id, an update timestamp, an
 * interval, a remark and a location type. Its fields are read and written through getters and
 * setters and printed by toString. ConfigBeanManager stores these records, treats the one with the
 * largest update time as current, and clears the table before saving a new one.
 */
package com.belvalix.gpstrack.db.entity;

public class ConfigBean {

    private String currentPhone;

    private String currentDeviceId;

    /**
     * ConfigBeanManager.getLastConfigBean sorts on this value in descending order, so the record
     * with the largest value is returned as the latest.
     */
    private long updateTime;

    /**
     * Holds 10 only when the no-argument constructor is used; the full constructor overwrites it
     * with whatever is passed, with no range check, so zero or negative values are kept as given.
     */
    private int intervalTime = 10;

    private String remark;

    private int locType;

    public ConfigBean(String currentPhone, String currentDeviceId, long updateTime,
            int intervalTime, String remark, int locType) {
        this.currentPhone = currentPhone;
        this.currentDeviceId = currentDeviceId;
        this.updateTime = updateTime;
        this.intervalTime = intervalTime;
        this.remark = remark;
        this.locType = locType;
    }

    public ConfigBean() {
    }

    public String getCurrentPhone() {
        return this.currentPhone;
    }

    public void setCurrentPhone(String currentPhone) {
        this.currentPhone = currentPhone;
    }

    public String getCurrentDeviceId() {
        return this.currentDeviceId;
    }

    public void setCurrentDeviceId(String currentDeviceId) {
        this.currentDeviceId = currentDeviceId;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getIntervalTime() {
        return this.intervalTime;
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getLocType() {
        return this.locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    @Override
    public String toString() {
        // String concatenation prints null string fields as the text null rather than throwing.
        return "ConfigBean{" +
                "currentPhone='" + currentPhone + '\'' +
                ", currentDeviceId='" + currentDeviceId + '\'' +
                ", updateTime=" + updateTime +
                ", intervalTime=" + intervalTime +
                ", remark='" + remark + '\'' +
                ", locType=" + locType +
                '}';
    }
}
