package com.belvalix.gpstrack.ui.bean;

/**
 * Location broadcast payload, carried as JSON: a status code and a result string.
 */
public class LocationResultBean {
    private int code;
    private String result;

    public LocationResultBean(int code, String result) {
        this.code = code;
        this.result = result;
    }

    public int getCode() {
        return code;
    }

    public String getResult() {
        return result;
    }
}
