/*
 * Lazily created singleton that stores the time of the latest fix in a private preferences file.
 * recordLocation overwrites the previous value, and resetToInit clears the file. Both write with
 * apply, which returns before the value reaches disk.
 */
package com.belvalix.gpstrack.service;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the time of the last fix LocationService recorded since tracking was (re)started.
 */
public class LocationStatusManager {
    private static final String PREFS_NAME = "location_status";
    private static final String KEY_LAST_FIX_TIME = "last_fix_time";
    private static LocationStatusManager sInstance;

    /**
     * synchronized ensures that concurrent first calls create only one instance.
     */
    public static synchronized LocationStatusManager getInstance() {
        if (sInstance == null) {
            sInstance = new LocationStatusManager();
        }
        return sInstance;
    }

    public void recordLocation(Context context, long fixTime) {
        getPrefs(context).edit().putLong(KEY_LAST_FIX_TIME, fixTime).apply();
    }

    public void resetToInit(Context context) {
        getPrefs(context).edit().clear().apply();
    }

    private SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
