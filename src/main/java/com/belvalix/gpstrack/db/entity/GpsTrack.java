package com.belvalix.gpstrack.db.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * One located point. uploadStatus is 1 once uploaded, 0 while pending.
 */
@Entity
public class GpsTrack {

    @Id
    private Long id;

    private String phone;

    private double longitude;

    private double latitude;

    private double altitude;

    private double speed;

    private long timestamp;

    /**
     * Readable location time text.
     */
    private String locationTime;

    private String locProvider;

    private int uploadStatus;

    @Generated(hash = 1470329584)
    public GpsTrack(Long id, String phone, double longitude, double latitude,
            double altitude, double speed, long timestamp, String locationTime,
            String locProvider, int uploadStatus) {
        this.id = id;
        this.phone = phone;
        this.longitude = longitude;
        this.latitude = latitude;
        this.altitude = altitude;
        this.speed = speed;
        this.timestamp = timestamp;
        this.locationTime = locationTime;
        this.locProvider = locProvider;
        this.uploadStatus = uploadStatus;
    }

    @Generated(hash = 1735433018)
    public GpsTrack() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getAltitude() {
        return this.altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public double getSpeed() {
        return this.speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getLocationTime() {
        return this.locationTime;
    }

    public void setLocationTime(String locationTime) {
        this.locationTime = locationTime;
    }

    public String getLocProvider() {
        return this.locProvider;
    }

    public void setLocProvider(String locProvider) {
        this.locProvider = locProvider;
    }

    public int getUploadStatus() {
        return this.uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    @Override
    public String toString() {
        return "GpsTrack{" +
                "id=" + id +
                ", phone='" + phone + '\'' +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", altitude=" + altitude +
                ", speed=" + speed +
                ", timestamp=" + timestamp +
                ", locationTime='" + locationTime + '\'' +
                ", locProvider='" + locProvider + '\'' +
                ", uploadStatus=" + uploadStatus +
                '}';
    }
}
