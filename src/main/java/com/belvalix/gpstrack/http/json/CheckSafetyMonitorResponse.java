package com.belvalix.gpstrack.http.json;

/**
 * Answer to the user check: status 0 accepts the name and phone, any other carries msg.
 */
public class CheckSafetyMonitorResponse {
    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "CheckSafetyMonitorResponse{status=" + status + ", msg='" + msg + "'}";
    }
}
