/*
 * Shows live heart rate from one BLE heart-rate device, chosen by ID, through PolarBleApi,
 * animates a wave while the device is connected, and saves every reading to the database.
 * Submitting an ID in the edit box, or tapping the idle button, goes through checkBT. checkBT
 * either asks the user to turn on Bluetooth (connecting later in onActivityResult) or calls
 * connectToDevice. connectToDevice posts a ten-second timeout message and shows a loading dialog.
 * The connect and disconnect callbacks cancel that message, set the shared deviceConnected flag
 * and switch the buttons through updateStatus, while lifecycle methods pass foreground and
 * background state to the API and shut it down on destroy.
 */
package com.belvalix.gpstrack.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.belvalix.gpstrack.R;
import com.belvalix.gpstrack.db.entity.PolarBleBean;
import com.belvalix.gpstrack.db.impl.ManagerFactory;
import com.belvalix.gpstrack.ui.base.CandyLoadingBaseFragment;
import com.belvalix.gpstrack.ui.view.widget.WaveView;
import com.belvalix.gpstrack.utils.DateUtil;
import com.google.gson.Gson;

import java.util.UUID;

import polar.com.sdk.api.PolarBleApi;
import polar.com.sdk.api.PolarBleApiCallback;
import polar.com.sdk.api.PolarBleApiDefaultImpl;
import polar.com.sdk.api.errors.PolarInvalidArgument;
import polar.com.sdk.api.model.PolarDeviceInfo;
import polar.com.sdk.api.model.PolarHrData;

/**
 * hr数据
 */
public class HrReportFragment extends CandyLoadingBaseFragment {

    private static final String TAG = "HrReport";
    /**
     * Message code for the connect timeout. connectToDevice sends it delayed, and the connect and
     * disconnect callbacks, a rejected connect and onDestroy remove it, so it is only handled when
     * no callback arrived in time.
     */
    private static final int what_connect_timeout = 111;

    private WaveView mWaveView;
    private TextView textViewHR;
    private TextView textViewBattery;
    private TextView textViewTime;
    private TextView textViewdeviceID;
    /**
     * ID used to connect, to disconnect and as the device ID stored with each reading. It prefills
     * the edit box and is replaced only when a non-empty ID is submitted while no device is
     * connected.
     */
    private String DEVICE_ID = "86A8C12F";
    private TextView textViewTip;
    private EditText edtDeviceId;
    private LinearLayout imgStart;
    private LinearLayout imgUnstart;


    private PolarBleApi api;
    /**
     * Set true in deviceConnected and false in deviceDisconnected. The editor listener reads it to
     * refuse an ID change during a connection, and updateStatus reads it to choose which button is
     * shown.
     */
    private volatile boolean deviceConnected;  //是否已经成功连接到设备

    /**
     * Handles only the timeout message: it closes the loading dialog and shows an error telling
     * the user to check the ID. Returning false lets the Handler's own handleMessage run
     * afterwards.
     */
    private Handler mHandler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what==what_connect_timeout){
                dismissDialog();
                showErrorDialog("连接超时，请检查输入设备ID是否正确！");
            }
            return false;
        }
    });


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment manager attaches the
        // returned view itself.
        @SuppressLint("InflateParams") View view = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_hr_report, null, false);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);

    }

    private void init(View view) {

        textViewHR = view.findViewById(R.id.tv_hr);
        textViewdeviceID = view.findViewById(R.id.tv_deviceID);
        textViewBattery = view.findViewById(R.id.tv_Battery);
        textViewTip = view.findViewById(R.id.txt_tip);
        textViewTime=view.findViewById(R.id.tv_time);

        edtDeviceId = view.findViewById(R.id.edt_phone);
        edtDeviceId.setText(DEVICE_ID);

        edtDeviceId.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
                // Any of these action keys counts as submitting the ID, whichever one the keyboard
                // shows.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {

                    String deviceid = edtDeviceId.getText().toString().trim();
                    // An ID that is empty after trimming only shows a message and never reaches
                    // checkBT.
                    if (!TextUtils.isEmpty(deviceid)) {
                        //点击完成后设置蓝牙本地id
                        if (deviceConnected) {
                            // The ID cannot change while connected, so DEVICE_ID keeps naming the
                            // live device, which the long-press disconnect and the saved rows both
                            // use.
                            showMessageDialog("请先关闭当前连接");
                        } else {
                            DEVICE_ID=deviceid;
                            //连接设备
                            checkBT();
                        }
                    } else {
                        showMessageDialog("请输入合法的设备ID");
                    }
                    //隐藏键盘
                    KeyboardUtils.hideSoftInput(mActivity);
                }
                // True is returned for every action, including ones not listed above, so the
                // editor's default handling never runs.
                return true;
            }
        });

        mWaveView = view.findViewById(R.id.wave_view);
        // The wave is started in deviceConnected and stopped in deviceDisconnected and onDestroy,
        // so it only animates while a device is connected.
        mWaveView.setDuration(30000L);
        mWaveView.setStyle(Paint.Style.FILL);
        mWaveView.setColor(getResources().getColor(R.color.color_ce3939));
        mWaveView.setInterpolator(new LinearOutSlowInInterpolator());

        imgUnstart = view.findViewById(R.id.img_unstart);
        imgStart = view.findViewById(R.id.img_start);

        // updateStatus shows this button only while disconnected, so a tap starts the Bluetooth
        // check and the connect.
        imgUnstart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBT();
            }
        });

        // Shown only while connected. A long press disconnects the current DEVICE_ID, and
        // returning false leaves the press unconsumed, so a click may still follow.
        imgStart.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                disconnectFromDevice(DEVICE_ID);
                return false;
            }
        });


        // One API for the fragment's life: a recreated view keeps the existing connection.
        if (api == null) api = PolarBleApiDefaultImpl.defaultImplementation(getContext(), 7);
        //polar监听回调
        api.setApiCallback(new PolarBleApiCallback() {
            @Override
            public void blePowerStateChanged(boolean b) {
                Log.d(TAG, "BluetoothStateChanged " + b);
            }

            @Override
            public void deviceConnected(@NonNull PolarDeviceInfo s) {
                textViewTip.setText("设备连接成功");

                // The pending timeout is removed before anything else, so a timeout error cannot
                // appear after a successful connection.
                mHandler.removeMessages(what_connect_timeout);
                dismissDialog();

                Log.d(TAG, "Device connected " + s.deviceId);
                deviceConnected = true;

                // updateStatus then swaps to the connected button.
                mWaveView.start();

                updateStatus();
            }

            @Override
            public void deviceConnecting(@NonNull PolarDeviceInfo s) {

            }

            @Override
            public void deviceDisconnected(@NonNull PolarDeviceInfo s) {

                textViewTip.setText("设备断开连接");

                // A disconnect also ends a pending connect attempt or a disconnect request, so the
                // timeout and the loading dialog are cleared here.
                mHandler.removeMessages(what_connect_timeout);
                dismissDialog();

                Log.d(TAG, "Device disconnected " + s);
                deviceConnected = false;

                mWaveView.stopImmediately();

                // Because deviceConnected is now false, updateStatus restores the idle button and
                // blanks the ID, battery, heart-rate and time labels.
                updateStatus();
            }

            @Override
            public void ecgFeatureReady(@NonNull String s) {
                Log.d(TAG, "ECG Feature ready " + s);
                // ecg streaming can be started now if needed
            }

            @Override
            public void accelerometerFeatureReady(@NonNull String s) {
                Log.d(TAG, "ACC Feature ready " + s);
                // acc streaming can be started now if needed
            }

            @Override
            public void ppgFeatureReady(@NonNull String s) {
                Log.d(TAG, "PPG Feature ready " + s);
                // ohr ppg can be started
            }

            @Override
            public void ppiFeatureReady(@NonNull String s) {
                Log.d(TAG, "PPI Feature ready " + s);
                // ohr ppi can be started
            }

            @Override
            public void biozFeatureReady(@NonNull String s) {
                // breathing streaming can be started now if needed
            }

            @Override
            public void hrFeatureReady(@NonNull String s) {
                Log.d(TAG, "HR Feature ready " + s);
                // hr notifications are about to start
            }

            @Override
            public void disInformationReceived(@NonNull String deviceId, @NonNull UUID uuid, @NonNull String value) {
                // Only the device information value with this UUID is logged, under the label
                // firmware. Every other value is ignored.
                if (uuid.equals(UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb"))) {
                    Log.d(TAG, "Firmware: " + deviceId + " " + value.trim());
                }
            }

            @Override
            public void batteryLevelReceived(@NonNull String deviceId, int level) {
                Log.d(TAG, "Battery level " + deviceId + " " + level);

                // These labels stay filled until updateStatus clears them on disconnect.
                textViewdeviceID.setText(deviceId);
                textViewBattery.setText(String.valueOf(level));
            }

            @Override
            public void hrNotificationReceived(@NonNull String deviceId, @NonNull PolarHrData data) {
                Log.d(TAG, "HR " + data.hr);

                // Each notification first refreshes the time and heart-rate labels, then stores
                // one row.
                String currtime=DateUtil.getCurrSimpleDateFormat();
                textViewTime.setText(currtime);
                textViewHR.setText(String.valueOf(data.hr));

                //写入库中
                PolarBleBean polarBleBean=new PolarBleBean();
                // The row takes the fragment's DEVICE_ID rather than the callback's deviceId,
                // keeps the whole sample as JSON in the remark, and is stamped with the wall-clock
                // time of receipt.
                polarBleBean.setDeviceId(DEVICE_ID);
                polarBleBean.setHr(data.hr);
                polarBleBean.setRemark(new Gson().toJson(data));
                polarBleBean.setTimestamp(System.currentTimeMillis());

                // One row is saved for every notification, with no filtering or batching.
                ManagerFactory.getInstance().getPolarBleBeanManager().save(polarBleBean);
            }

            @Override
            public void polarFtpFeatureReady(@NonNull String s) {
                Log.d(TAG, "Polar FTP ready " + s);
            }
        });

        // Routes the SDK's internal messages to logcat under the same TAG.
        api.setApiLogger(new PolarBleApi.PolarBleApiLogger() {
            @Override
            public void message(@NonNull String s) {
                Log.d(TAG, "Polar: " + s);
            }
        });


        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A missing adapter falls to the waiting text as well; only an adapter that exists but is
        // switched off shows the Bluetooth-off tip.
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            textViewTip.setText("蓝牙未开启");
        } else {
            textViewTip.setText("等待设备连接");
        }

    }

    /**
     * 连接设备
     */
    private void connectToDevice() {

        // Guards callers such as onActivityResult, which reach this method without the editor's
        // empty check.
        if (TextUtils.isEmpty(DEVICE_ID)){
            ToastUtils.showLong("请先输入设备ID");
            return;
        }

        try {
            // The timeout is posted before the connect call: 1000*10 gives 10000 ms. If neither
            // connect callback arrives by then, the handler closes the dialog and reports the
            // timeout.
            mHandler.sendEmptyMessageDelayed(what_connect_timeout,1000*10);
            showLoadingDialog("设备连接中......");
            api.connectToDevice(DEVICE_ID);
        } catch (PolarInvalidArgument invalid) {
            invalid.printStackTrace();
            dismissDialog();
            disconnectFromDevice(DEVICE_ID);
            Log.d(TAG, "设备连接异常");
            mHandler.removeMessages(what_connect_timeout);
        }
    }


    /**
     * 断开连接
     *
     * @param deviceId
     */
    private void disconnectFromDevice(String deviceId) {
        try {
            // The dialog is shown before the request. The deviceDisconnected callback closes it on
            // success, and the catch below closes it if the ID is rejected.
            showLoadingDialog("设备断开中......");
            api.disconnectFromDevice(deviceId);
        } catch (PolarInvalidArgument invalid) {
            invalid.printStackTrace();
            dismissDialog();
            Log.d(TAG, "设备断开异常");
        }
    }

    /**
     * 检查蓝牙是否开启
     */
    private void checkBT() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter, the code goes straight to connectToDevice. Only an adapter that is
        // switched off triggers the enable request.
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            textViewTip.setText("蓝牙未开启");
            // Request code 1002 must match the check in onActivityResult, or the connect never
            // follows the enable prompt.
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1002);

        } else {
            connectToDevice();
        }
    }

    private void updateStatus() {
        // This is the only place that toggles the two buttons. Both connection callbacks call it
        // after updating deviceConnected.
        if (deviceConnected) {
            imgStart.setVisibility(View.VISIBLE);
            imgUnstart.setVisibility(View.GONE);
        } else {
            imgUnstart.setVisibility(View.VISIBLE);
            imgStart.setVisibility(View.GONE);

            textViewdeviceID.setText("");
            textViewBattery.setText("");
            textViewHR.setText("");
            textViewTime.setText("");
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // The API is told the fragment left the foreground. onResume reverses this through
        // foregroundEntered.
        api.backgroundEntered();

    }

    @Override
    public void onResume() {
        super.onResume();
        api.foregroundEntered();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the message first stops the timeout dialog from firing after the fragment is
        // gone. shutDown then releases the API before the wave stops.
        mHandler.removeMessages(what_connect_timeout);
        if (api != null) {
            api.shutDown();
        }
        mWaveView.stopImmediately();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Connecting only after the user enables Bluetooth from the 1002 request that checkBT
        // starts.
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            // Any other result, such as the user refusing, connects nothing, and the user can tap
            // the idle button to try again.
            connectToDevice();
        }
    }

}
