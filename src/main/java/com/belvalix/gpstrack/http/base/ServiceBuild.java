package com.belvalix.gpstrack.http.base;

import com.belvalix.gpstrack.http.BelvalixApiService;

/**
 * Caches one service from BaseApi, separate from the one BelvalixApi builds.
 */
public class ServiceBuild {
    private static BelvalixApiService sBelvalixApiService;

    public synchronized static BelvalixApiService getBelvalixApiService() {
        if (sBelvalixApiService == null){
            sBelvalixApiService = BaseApi.createRetrofit().create(BelvalixApiService.class);
        }
        return sBelvalixApiService;
    }
}
