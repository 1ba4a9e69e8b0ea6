package com.belvalix.gpstrack.constant;

public class PrefConst {
    /**
     * Seconds between two fixes and between two upload rounds.
     */
    public static int INTERVAL_TIME = 10;
}
