/*
 * Turns Retrofit results for BaseResponse-wrapped replies into one of two outcomes: onSuccess with
 * the wrapped data, or onFailure with a readable message. onResponse handles HTTP replies by
 * checking the body's success flag or by parsing the error body. onFailure(Call, Throwable)
 * handles transport errors by mapping exception types to messages. Every failure path passes the
 * same code, -1.
 */
package com.belvalix.gpstrack.http.base;

import android.util.Log;

import com.belvalix.gpstrack.http.json.BaseResponse;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 网络请求响应基类回调类
 *
 * @param <T>
 */
public abstract class BaseApiCallBack<T> implements Callback<BaseResponse<T>> {

    /**
     * Sent as requestType on every failure, so callers cannot tell kinds of failure apart by this
     * value.
     */
    private final int RESPONSE_CODE_FAILED = -1;

    private Gson gson;

    public BaseApiCallBack() {
        gson = new Gson();
    }


    @Override
    public void onResponse(Call<BaseResponse<T>> call, Response<BaseResponse<T>> response) {
        // A 2xx status still fails when the body's success flag is false, and the body's message
        // is then forwarded.
        if (response.isSuccessful()) {
            Log.e("responseString", "" + response.body().toString());
            Log.e("responseSuccess", "" + response.body().isSuccess());
            Log.e("responseMessage", "" + response.body().getMessage());
            Log.e("responseData", "" + response.body().getContext());

            if (response.body().isSuccess()) {
                onSuccess(response.body().getContext());
            } else {
                onFailure(RESPONSE_CODE_FAILED, response.body().getMessage());
            }
        } else {
            Log.e("http-error", "code:" + response.raw().code() + "   message:" + response.raw().message());
            // If reading the error body fails, error stays empty, Gson returns null for it, and
            // the 'ErrorResponse is null' branch runs.
            String error = "";
            try {
                error = response.errorBody().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                BaseResponse baseResponse = gson.fromJson(error, BaseResponse.class);
                if (baseResponse != null) {
                    onFailure(RESPONSE_CODE_FAILED, baseResponse.getMessage());
                } else {
                    onFailure(RESPONSE_CODE_FAILED, "ErrorResponse is null ");
                }

            } catch (Exception e) {
                onFailure(RESPONSE_CODE_FAILED, "http请求错误Json 信息异常");
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(Call<BaseResponse<T>> call, Throwable t) {
        String response = t.getMessage();
        Log.e("OnFailure", call.toString() + "==" + t.getMessage());
        // The default text appends the exception message directly, so a message 'reset' gives
        // 'Data Receiver Failreset'.
        String RESPONSE_MESSAGE_FAILED = "Data Receiver Fail" + response;
        // The first matching type wins. The IO exception types listed are not RuntimeExceptions,
        // so placing that branch before them does not change their result.
        if (t instanceof SocketTimeoutException) {
            RESPONSE_MESSAGE_FAILED = "服务器响应超时";
        } else if (t instanceof ConnectException) {
            RESPONSE_MESSAGE_FAILED = "网络连接异常，请检查网络";
        } else if (t instanceof RuntimeException) {
            RESPONSE_MESSAGE_FAILED = "运行时错误";
        } else if (t instanceof UnknownHostException) {
            RESPONSE_MESSAGE_FAILED = "无法解析主机，请检查网络连接";
        } else if (t instanceof UnknownServiceException) {
            RESPONSE_MESSAGE_FAILED = "未知的服务器错误";
        }
        onFailure(RESPONSE_CODE_FAILED, RESPONSE_MESSAGE_FAILED);
    }


    public abstract void onSuccess(T data);

    public void onSuccess(int requestType, String message) {
    }

    public abstract void onFailure(int requestType, String message);

    public abstract void onTokenInvalid(int requestType, String message);


}
