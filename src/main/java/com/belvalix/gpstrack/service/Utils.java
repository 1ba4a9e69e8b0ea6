/*
 * Defines the action LocationService's receiver listens for and builds the intent that stops that
 * service.
 */
package com.belvalix.gpstrack.service;

import android.content.Intent;

public class Utils {
    public static final String CLOSE_BRODECAST_INTENT_ACTION_NAME = "com.belvalix.gpstrack.service.CLOSE_LOCATION";

    /**
     * The broadcast that stops LocationService.
     */
    public static Intent getCloseBrodecastIntent() {
        return new Intent(CLOSE_BRODECAST_INTENT_ACTION_NAME);
    }
}
