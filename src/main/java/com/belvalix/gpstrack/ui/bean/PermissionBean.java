package com.belvalix.gpstrack.ui.bean;

/**
 * One guide step: an assets-relative image path and its caption.
 */
public class PermissionBean {
    private String url;
    private String title;

    public PermissionBean(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
