/*
 * Builds one shared Retrofit client for the backend and runs the user check request on it.
 * getInstance returns a lazily created singleton. getBelvalixApiService builds the Retrofit
 * service once, with a logging OkHttp client. checkInput subscribes to the check endpoint and
 * turns the reply into callback calls. Only one check runs at a time, because starting a new check
 * disposes the previous subscription.
 */
package com.belvalix.gpstrack.http;

import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.MetaDataUtils;
import com.belvalix.gpstrack.http.json.CheckSafetyMonitorResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class BelvalixApi {
    private static final String TAG = "BelvalixApi";
    /**
     * Singleton, created on the first getInstance call while holding the class lock.
     */
    private static BelvalixApi sBelvalixApi;
    private BelvalixApiService mBelvalixApiService;
    /**
     * Subscription of the latest checkInput call, kept so that a later call can cancel it.
     */
    private Disposable mDisposable;

    private BelvalixApi() {
    }

    public static BelvalixApi getInstance() {
        synchronized (BelvalixApi.class) {
            if (sBelvalixApi == null)
                sBelvalixApi = new BelvalixApi();
        }
        return sBelvalixApi;
    }

    public BelvalixApiService getBelvalixApiService() {
        synchronized (BelvalixApi.class) {
            if (mBelvalixApiService == null) {
                // The base URL is read from the app's manifest meta-data key BASE_URL; Retrofit
                // rejects a base URL that does not end in '/'.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(MetaDataUtils.getMetaDataInApp("BASE_URL"))
                        .client(getHttpClient())
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .build();
                mBelvalixApiService = retrofit.create(BelvalixApiService.class);
            }
        }
        return mBelvalixApiService;
    }

    private OkHttpClient getHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BODY level logs headers plus the full request and response bodies.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        //OkHttp进行添加拦截器loggingInterceptor
        builder.addInterceptor(logging);
        return builder.build();
    }

    //检查输入的用户信息
    public void checkInput(final String userName, final String phone, final IRetrofitResultCallback<CheckSafetyMonitorResponse> callback) {
        // Cancelling the earlier check stops its result from reaching the old callback once a new
        // check has started.
        if (mDisposable != null && !mDisposable.isDisposed())
            mDisposable.dispose();

        // The network call runs on the io scheduler and results arrive on the main thread, so
        // callbacks can update the UI.
        mDisposable = getInstance().getBelvalixApiService().checkSafetyMonitor(userName, phone)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        Log.d(TAG, "userName: " + userName + "  phone: " + phone + "--开始校验--");
                        // Lets the caller show progress as soon as the subscription starts, before
                        // any result arrives.
                        callback.doOnRequest();
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        e.printStackTrace();
                    }
                })
                .subscribe(new Consumer<CheckSafetyMonitorResponse>() {
                    @Override
                    public void accept(CheckSafetyMonitorResponse response) throws Exception {
                        // Status 0 means success. Otherwise the server's msg is preferred, and a
                        // null response or an empty msg falls back to a generic text that includes
                        // the response's string form.
                        if (response != null && response.getStatus() == 0) {
                            callback.onSuccess(response);
                        } else if (response != null && !TextUtils.isEmpty(response.getMsg())) {
                            callback.onFail(response.getMsg());
                        } else {
                            callback.onFail("接口请求失败：" + response);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // Network and parsing errors reach the caller here as text built from the
                        // exception message.
                        callback.onFail("接口请求失败：" + e.getMessage());
                    }
                });
    }
}
