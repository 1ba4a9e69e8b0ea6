/*
 * Runs upload rounds on the main looper, the first one at once and then every
 * PrefConst.INTERVAL_TIME seconds. A round fetches one pending track of the configured phone and
 * reports it. On success it marks the track 1, saves it and fetches the next, chaining through
 * callbacks until none is left. mUploading makes rounds that fall due while a chain is running
 * skip their upload. mStopped stops a chain that is still running when the service is destroyed.
 */
package com.belvalix.gpstrack.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.belvalix.gpstrack.constant.PrefConst;
import com.belvalix.gpstrack.db.entity.ConfigBean;
import com.belvalix.gpstrack.db.entity.GpsTrack;
import com.belvalix.gpstrack.db.impl.GpsTrackManager;
import com.belvalix.gpstrack.db.impl.ManagerFactory;
import com.belvalix.gpstrack.http.base.BaseApiCallBack;
import com.belvalix.gpstrack.http.json.ReportGpsResponse;
import com.belvalix.gpstrack.utils.AppUtil;

/**
 * Every PrefConst.INTERVAL_TIME seconds sends the configured phone's pending tracks, oldest first,
 * and marks each accepted one uploaded. A failure ends the round; the track stays pending.
 */
public class UploadService extends Service {
    private static final String TAG = "UploadService";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * true from the moment a report is sent until the chain ends with no track left, with a
     * failure, or with the service stopped.
     */
    private boolean mUploading;
    private boolean mStopped;

    private final Runnable mUploadRound = new Runnable() {
        @Override
        public void run() {
            if (!mUploading) {
                uploadNext();
            }
            // The round reschedules itself even when it skipped. With 10 seconds, rounds come at
            // 0, 10 and 20 s, and a chain lasting 25 s makes the rounds at 10 and 20 s skip.
            mHandler.postDelayed(this, PrefConst.INTERVAL_TIME * 1000L);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler.post(mUploadRound);
    }

    private void uploadNext() {
        ConfigBean config = ManagerFactory.getInstance().getConfigBeanManager().getLastConfigBean();
        final GpsTrackManager manager = ManagerFactory.getInstance().getGpsTrackManager();
        // Without a config or with an empty phone nothing is queried, and the chain ends.
        final GpsTrack gpsTrack = (config == null || TextUtils.isEmpty(config.getCurrentPhone()))
                ? null : manager.queryLastNotUpload(config.getCurrentPhone());
        // Checking mStopped here means a success that arrives after onDestroy marks its own track
        // but starts no further upload.
        if (mStopped || gpsTrack == null) {
            mUploading = false;
            return;
        }
        mUploading = true;
        AppUtil.reportGps(gpsTrack, AppUtil.SOS_MARK_NORMAL).enqueue(new BaseApiCallBack<ReportGpsResponse>() {
            @Override
            public void onSuccess(ReportGpsResponse data) {
                gpsTrack.setUploadStatus(1);
                manager.update(gpsTrack);
                // The next pending track is queried afresh, so fixes stored during the chain are
                // picked up too.
                uploadNext();
            }

            @Override
            public void onFailure(int requestType, String message) {
                Log.e(TAG, "upload failed: " + message);
                // The failed track keeps status 0, so a later round sends it again.
                mUploading = false;
            }

            @Override
            public void onTokenInvalid(int requestType, String message) {
                // An invalid token is handled like any other failure.
                onFailure(requestType, message);
            }
        });
    }

    @Override
    public void onDestroy() {
        // mStopped is needed besides removeCallbacks because a running chain continues through
        // network callbacks, not through the handler.
        mStopped = true;
        mHandler.removeCallbacks(mUploadRound);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
