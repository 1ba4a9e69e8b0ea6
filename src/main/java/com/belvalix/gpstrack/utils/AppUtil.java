/*
 * Helpers around location reporting: checks whether the GPS provider is on, formats coordinates
 * and speed with a US locale so the decimal separator is a dot, and builds the reportGps request.
 * The request combines a stored track, the remark from the last saved config, the battery voltage
 * and the current network type name. sosReportGps builds it with the SOS mark and enqueues it, so
 * its callback runs asynchronously.
 */
package com.belvalix.gpstrack.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.text.TextUtils;

import com.blankj.utilcode.util.NetworkUtils;
import com.belvalix.gpstrack.app.AppContext;
import com.belvalix.gpstrack.db.entity.ConfigBean;
import com.belvalix.gpstrack.db.entity.GpsTrack;
import com.belvalix.gpstrack.db.impl.ManagerFactory;
import com.belvalix.gpstrack.http.base.BaseApiCallBack;
import com.belvalix.gpstrack.http.base.ServiceBuild;
import com.belvalix.gpstrack.http.json.BaseResponse;
import com.belvalix.gpstrack.http.json.ReportGpsResponse;

import java.util.Locale;

import retrofit2.Call;

public class AppUtil {
    public static final String SOS_MARK_NORMAL = "0";
    public static final String SOS_MARK_SOS = "1";

    public static boolean isGpsOpen(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Also returns false when the system gives no LocationManager.
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static String getLongAndLat(double value) {
        // Six decimals, e.g. 116.2 becomes "116.200000".
        return String.format(Locale.US, "%.6f", value);
    }

    public static String getSpeed(double value) {
        // Two decimals, rounded, e.g. 3.14159 becomes "3.14".
        return String.format(Locale.US, "%.2f", value);
    }

    public static void sosReportGps(GpsTrack gpsTrack, BaseApiCallBack<ReportGpsResponse> callBack) {
        reportGps(gpsTrack, SOS_MARK_SOS).enqueue(callBack);
    }

    /**
     * One reportGps call for the track; remark is the name saved in the config, "0" without one.
     */
    public static Call<BaseResponse<ReportGpsResponse>> reportGps(GpsTrack gpsTrack, String sosmark) {
        // The config is read while the Call is built, so a remark saved later is not sent by an
        // already-built Call.
        ConfigBean config = ManagerFactory.getInstance().getConfigBeanManager().getLastConfigBean();
        String remark = config != null && !TextUtils.isEmpty(config.getRemark()) ? config.getRemark() : "0";
        // Returns the Call unexecuted; the caller chooses when and how it runs.
        return ServiceBuild.getBelvalixApiService().reportGps(gpsTrack.getPhone(), gpsTrack.getLongitude(),
                gpsTrack.getLatitude(), gpsTrack.getAltitude(), gpsTrack.getTimestamp(), gpsTrack.getSpeed(),
                getVoltage(), NetworkUtils.getNetworkType().name(), sosmark, remark);
    }

    /**
     * Battery voltage in mV from the sticky battery broadcast, "0" when Android gives none.
     */
    private static String getVoltage() {
        Intent battery = AppContext.getInstance().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Falls back to 0 when no sticky battery intent is returned, and the same default applies
        // when the voltage extra is missing.
        return String.valueOf(battery != null ? battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) : 0);
    }
}
