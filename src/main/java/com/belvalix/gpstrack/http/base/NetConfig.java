/*
 * Supplies a client's base URL, interceptors, connect and read timeouts in milliseconds, and a
 * logging switch.
 */
package com.belvalix.gpstrack.http.base;

import okhttp3.Interceptor;

public interface NetConfig {
    String configBaseUrl();

    Interceptor[] configInterceptors();

    long configConnectTimeoutMills();
    long configReadTimeoutMills();

    boolean configLogEnable();
}
