package com.belvalix.gpstrack.http.json;

/**
 * What the server recorded of one report.
 */
public class ReportGpsResponse {
    private String phone;
    private long timestamp;
    private String sosmark;

    @Override
    public String toString() {
        return "ReportGpsResponse{phone='" + phone + "', timestamp=" + timestamp + ", sosmark='" + sosmark + "'}";
    }
}
