package com.belvalix.gpstrack.app;

import android.app.Application;

import com.blankj.utilcode.util.MetaDataUtils;
import com.blankj.utilcode.util.Utils;
import com.belvalix.gpstrack.http.base.BaseApi;
import com.belvalix.gpstrack.http.base.NetConfig;

import okhttp3.Interceptor;

/**
 * The application: keeps itself for the database context and sets up the libraries and the network.
 */
public class AppContext extends Application {

    private static AppContext sInstance;

    public static AppContext getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        Utils.init(this);
        BaseApi.registerConfig(new NetConfig() {
            @Override
            public String configBaseUrl() {
                // Read on use, so the BASE_URL meta-data is the one setting for the server.
                return MetaDataUtils.getMetaDataInApp("BASE_URL");
            }

            @Override
            public Interceptor[] configInterceptors() {
                return new Interceptor[0];
            }

            @Override
            public long configConnectTimeoutMills() {
                return 15 * 1000;
            }

            @Override
            public long configReadTimeoutMills() {
                return 15 * 1000;
            }

            @Override
            public boolean configLogEnable() {
                return true;
            }
        });
    }
}
