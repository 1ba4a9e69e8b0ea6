/*
 * Holds the NetConfig the application registers and builds a new Retrofit from it on each
 * createRetrofit call. registerConfig must run first, because createRetrofit reads sNetConfig
 * without checking it for null. Every build reads the timeouts, interceptors, logging flag and
 * base URL again, so a changed config applies to the next Retrofit built.
 */
package com.belvalix.gpstrack.http.base;

import androidx.core.content.ContextCompat;

import com.belvalix.gpstrack.app.AppContext;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit from the NetConfig the application registers at start.
 */
public class BaseApi {
    private static NetConfig sNetConfig;

    public static void registerConfig(NetConfig netConfig) {
        sNetConfig = netConfig;
    }

    public static Retrofit createRetrofit() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(sNetConfig.configConnectTimeoutMills(), TimeUnit.MILLISECONDS)
                .readTimeout(sNetConfig.configReadTimeoutMills(), TimeUnit.MILLISECONDS);
        // Configured interceptors are added in array order, ahead of the logging one, so the
        // logger sees each request only after they have changed it.
        for (Interceptor interceptor : sNetConfig.configInterceptors()) {
            builder.addInterceptor(interceptor);
        }
        if (sNetConfig.configLogEnable()) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(logging);
        }
        // Retrofit rejects a base URL whose path does not end in "/" with an
        // IllegalArgumentException.
        return new Retrofit.Builder()
                .baseUrl(sNetConfig.configBaseUrl())
                .client(builder.build())
                // Answers reach the callers on the main thread, whatever host runs the app.
                .callbackExecutor(ContextCompat.getMainExecutor(AppContext.getInstance()))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }
}
