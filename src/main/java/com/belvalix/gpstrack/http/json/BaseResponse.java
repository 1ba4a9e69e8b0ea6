package com.belvalix.gpstrack.http.json;

/**
 * The GPS server's answer: a success flag, a message, and the data as context.
 */
public class BaseResponse<T> {
    private boolean success;
    private String message;
    private T context;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public T getContext() {
        return context;
    }

    @Override
    public String toString() {
        return "BaseResponse{" +
                "success=" + success +
                ", message='" + message + '\'' +
                ", context=" + context +
                '}';
    }
}
