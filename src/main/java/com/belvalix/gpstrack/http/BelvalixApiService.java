/*
 * Declares the two backend endpoints as Retrofit methods, resolved against the base URL given when
 * the client is built. reportGps places all ten readings in the path and returns a Call, whose
 * callback type matches BaseApiCallBack. checkSafetyMonitor sends the name and phone as query
 * parameters and returns an Observable.
 */
package com.belvalix.gpstrack.http;

import com.belvalix.gpstrack.http.json.BaseResponse;
import com.belvalix.gpstrack.http.json.CheckSafetyMonitorResponse;
import com.belvalix.gpstrack.http.json.ReportGpsResponse;

import io.reactivex.Observable;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface BelvalixApiService {
    /**
     * Each argument fills one path segment in the order shown, and Retrofit URL-encodes each path
     * value.
     */
    @GET("gpsInfo/{phone}/{longitude}/{latitude}/{altitude}/{timestamp}/{speed}/{voltage}/{signal}/{sosmark}/{remark}")
    Call<BaseResponse<ReportGpsResponse>> reportGps(@Path("phone") String phone, @Path("longitude") double longitude, @Path("latitude") double latitude,
                                                    @Path("altitude") double altitude, @Path("timestamp") long timestamp, @Path("speed") double speed,
                                                    @Path("voltage") String voltage, @Path("signal") String signal, @Path("sosmark") String sosmark,
                                                    @Path("remark") String remark);

    @GET("rgpsapi/generator/msg/checkSafetyMonitor")
    Observable<CheckSafetyMonitorResponse> checkSafetyMonitor(@Query("userName") String userName, @Query("phoneNumber") String phoneNumber);
}
