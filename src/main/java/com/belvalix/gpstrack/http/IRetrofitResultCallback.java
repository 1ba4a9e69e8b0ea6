/*
 * Receives a request's start, then either its parsed result or a failure message.
 */
package com.belvalix.gpstrack.http;

public interface IRetrofitResultCallback<T> {
    void doOnRequest();

    void onSuccess(T result);

    void onFail(String error);
}
