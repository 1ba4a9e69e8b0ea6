/*
 * Runs as a foreground service and asks the system for GPS fixes at most every
 * PrefConst.INTERVAL_TIME seconds, delivered on the main looper. Each fix becomes a new GpsTrack
 * row with upload status 0, tagged with the phone from the latest ConfigBean. Each fix also
 * updates LocationStatusManager's last-fix time and is broadcast inside this package as
 * "location_in_background". That broadcast carries a LocationResultBean as JSON, with code 200 for
 * a fix, 400 when the provider is switched off and 500 when the update request fails. The close
 * broadcast from Utils stops the service, and onDestroy then removes the listener and the
 * receiver.
 */
package com.belvalix.gpstrack.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.belvalix.gpstrack.R;
import com.belvalix.gpstrack.constant.PrefConst;
import com.belvalix.gpstrack.db.entity.ConfigBean;
import com.belvalix.gpstrack.db.entity.GpsTrack;
import com.belvalix.gpstrack.db.impl.ManagerFactory;
import com.belvalix.gpstrack.ui.bean.LocationResultBean;
import com.belvalix.gpstrack.utils.DateUtil;
import com.google.gson.Gson;

/**
 * Foreground service taking a GPS fix every PrefConst.INTERVAL_TIME seconds. Each fix is stored as a
 * pending GpsTrack of the configured phone and broadcast as "location_in_background".
 */
public class LocationService extends Service implements LocationListener {
    private static final String TAG = "LocationService";
    private static final String CHANNEL_ID = "location";
    private static final int NOTIFICATION_ID = 1001;

    private LocationManager mLocationManager;

    /**
     * Any broadcast with the close action simply stops the service, and onDestroy does the
     * cleanup.
     */
    private final BroadcastReceiver mCloseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopSelf();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // startForeground comes first in onCreate, so the notification is shown even if the
        // location request below fails.
        startForeground(NOTIFICATION_ID, buildNotification());
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver.
        ContextCompat.registerReceiver(this, mCloseReceiver,
                new IntentFilter(Utils.CLOSE_BRODECAST_INTENT_ACTION_NAME), ContextCompat.RECEIVER_NOT_EXPORTED);
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // The minimum time is in milliseconds, e.g. 10 seconds becomes 10 * 1000L = 10000 as a
            // long. A minimum distance of 0 keeps updates coming even while the device stands
            // still.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    PrefConst.INTERVAL_TIME * 1000L, 0, this, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            // SecurityException means location permission is missing, and IllegalArgumentException
            // means there is no GPS provider. Either way the service stays in the foreground
            // without updates and reports code 500.
            Log.e(TAG, "requestLocationUpdates", e);
            sendResult(500, "定位失败：" + e.getMessage());
        }
    }

    private Notification buildNotification() {
        // Notification channels exist only from API 26. Creating the same channel id again on a
        // later start is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("正在定位……")
                .setOngoing(true)
                .build();
    }

    @Override
    public void onLocationChanged(Location location) {
        // The phone is read at every fix, so a change of configured phone applies from the next
        // fix on. Without a config the row is still saved, with a null phone.
        ConfigBean config = ManagerFactory.getInstance().getConfigBeanManager().getLastConfigBean();
        GpsTrack gpsTrack = new GpsTrack();
        gpsTrack.setPhone(config != null ? config.getCurrentPhone() : null);
        gpsTrack.setLongitude(location.getLongitude());
        gpsTrack.setLatitude(location.getLatitude());
        gpsTrack.setAltitude(location.getAltitude());
        gpsTrack.setSpeed(location.getSpeed());
        // timestamp is the fix time reported with the location, while locationTime is device time
        // taken when the callback runs, so the two can differ.
        gpsTrack.setTimestamp(location.getTime());
        gpsTrack.setLocationTime(DateUtil.getCurrSimpleDateFormat());
        gpsTrack.setLocProvider(location.getProvider());
        gpsTrack.setUploadStatus(0);
        // The id is left null, so the database assigns the key on insert.
        ManagerFactory.getInstance().getGpsTrackManager().save(gpsTrack);
        LocationStatusManager.getInstance().recordLocation(this, location.getTime());
        // The payload is JSON inside JSON: the outer LocationResultBean's result field holds the
        // track serialized as a string.
        sendResult(200, new Gson().toJson(gpsTrack));
    }

    private void sendResult(int code, String result) {
        Intent intent = new Intent("location_in_background");
        // setPackage limits delivery to this app's own receivers.
        intent.setPackage(getPackageName());
        intent.putExtra("result", new Gson().toJson(new LocationResultBean(code, result)));
        sendBroadcast(intent);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Sent when the user switches off the GPS provider while the service is listening.
        sendResult(400, "定位未开启,请先打开定位服务!");
    }

    @Override
    public void onDestroy() {
        // Updates are removed before the receiver is unregistered and the service is destroyed.
        mLocationManager.removeUpdates(this);
        unregisterReceiver(mCloseReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
