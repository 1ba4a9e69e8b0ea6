package com.belvalix.gpstrack.utils;

import com.belvalix.gpstrack.app.AppContext;

import java.io.File;

public class FileUtil {

    /**
     * Folder for the database inside the app's private files directory. It may not exist yet.
     */
    public static String getDBPath() {
        return new File(AppContext.getInstance().getFilesDir(), "database").getAbsolutePath();
    }
}
