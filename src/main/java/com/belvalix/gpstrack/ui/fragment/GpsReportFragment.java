/*
 * Screen where the user enters a mobile number and a name, then starts or stops background
 * location reporting. Keyboard actions, the start button and an automatic call from init all go
 * through checkGps. checkGps validates the fields, checks the GPS setting, optionally asks the
 * server to verify the pair, and then calls startService. startService toggles between
 * startLocationService and stopLocationService using the shared locationConnected flag. That flag
 * also decides whether the fields are locked, whether the wave animation runs and which of the two
 * buttons is visible. A receiver registered in onViewCreated and unregistered in onDestroy turns
 * location broadcasts into the HTML summary shown in textViewMore.
 */
package com.belvalix.gpstrack.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.MetaDataUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.belvalix.gpstrack.R;
import com.belvalix.gpstrack.constant.PrefConst;
import com.belvalix.gpstrack.db.entity.ConfigBean;
import com.belvalix.gpstrack.db.entity.GpsTrack;
import com.belvalix.gpstrack.db.impl.ManagerFactory;
import com.belvalix.gpstrack.http.BelvalixApi;
import com.belvalix.gpstrack.http.IRetrofitResultCallback;
import com.belvalix.gpstrack.http.json.CheckSafetyMonitorResponse;
import com.belvalix.gpstrack.service.LocationService;
import com.belvalix.gpstrack.service.LocationStatusManager;
import com.belvalix.gpstrack.service.Utils;
import com.belvalix.gpstrack.ui.activity.GpsTrakListActivity;
import com.belvalix.gpstrack.ui.base.CandyLoadingBaseFragment;
import com.belvalix.gpstrack.ui.bean.LocationResultBean;
import com.belvalix.gpstrack.ui.view.dialog.inf.OnDialogConfirmListener;
import com.belvalix.gpstrack.ui.view.widget.WaveView;
import com.belvalix.gpstrack.utils.AppUtil;
import com.google.gson.Gson;

public class GpsReportFragment extends CandyLoadingBaseFragment {

    private static final String TAG = "GpsReport";
    private WaveView mWaveView;
    private LinearLayout imgStart;
    private LinearLayout imgUnstart;
    private EditText edtPhone;
    private EditText edtUserName;
    private TextView textViewTip;
    private TextView textViewMore;
    /**
     * These hold the phone and name last accepted by checkGps or restored from config in init.
     * startLocationService saves these values, not the live field text.
     */
    private String phone;
    private String userName;
    /**
     * True from the moment startLocationService sends its start request until stopLocationService
     * runs. It is read by init, checkGps, startService and updateStatus.
     */
    private volatile boolean locationConnected;
    /**
     * Placeholder summary with zero values and an empty time, shown until the first successful
     * location broadcast replaces it.
     */
    private String html = "<p>经度: <font color=\"#ce3939\">0.0</font>  纬度: <font color=\"#ce3939\">0.0</font>  海拔: <font color=\"#ce3939\">0.0</font>  速度: <font color=\"#ce3939\">0.0</font>  <font color=\"#ce3939\"></font></p>" +
            "  <p>定位时间:   <font color=\"#303F9F\"><u>查看更多</u></font></p>";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent and not attached, and the fragment adds the
        // returned view itself.
        return LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_gps_report, null, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The receiver is registered before init, so it is already listening if init auto-starts
        // tracking. RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
        IntentFilter filter = new IntentFilter();
        filter.addAction("location_in_background");
        ContextCompat.registerReceiver(mActivity, locationChangeBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        init(view);
    }

    private void init(View view) {
        textViewMore = view.findViewById(R.id.tv_more);
        textViewTip = view.findViewById(R.id.txt_tip);
        edtPhone = view.findViewById(R.id.edt_phone);
        edtUserName = view.findViewById(R.id.edt_key);
        textViewMore.setText(Html.fromHtml(html));
        ConfigBean bean = ManagerFactory.getInstance().getConfigBeanManager().getLastConfigBean();
        // Prefills the fields from the last saved config. If the saved value is empty, the field
        // gets phone or userName unchanged, which is null on a first run.
        if (bean != null && !TextUtils.isEmpty(bean.getCurrentPhone())) {
            phone = bean.getCurrentPhone();
        }
        edtPhone.setText(phone);
        if (bean != null && !TextUtils.isEmpty(bean.getRemark())) {
            userName = bean.getRemark();
        }
        edtUserName.setText(userName);
        // Any listed IME action runs the same validation and start path as the start button and
        // hides the keyboard. Returning true consumes every action, including ones not listed.
        edtPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_SEND ||
                        actionId == EditorInfo.IME_ACTION_GO ||
                        actionId == EditorInfo.IME_ACTION_NEXT ||
                        actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    checkGps();
                    KeyboardUtils.hideSoftInput(mActivity);
                }
                return true;
            }
        });
        edtUserName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_SEND ||
                        actionId == EditorInfo.IME_ACTION_GO ||
                        actionId == EditorInfo.IME_ACTION_NEXT ||
                        actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    checkGps();
                    KeyboardUtils.hideSoftInput(mActivity);
                }
                return true;
            }
        });
        //波纹视图
        mWaveView = view.findViewById(R.id.wave_view);
        mWaveView.setDuration(30000L);
        mWaveView.setStyle(Paint.Style.FILL);
        mWaveView.setColor(getResources().getColor(R.color.color_ce3939));
        mWaveView.setInterpolator(new LinearOutSlowInInterpolator());
        imgUnstart = view.findViewById(R.id.img_unstart);
        imgStart = view.findViewById(R.id.img_start);
        // This button is visible only while stopped, and a tap runs the full checkGps validation.
        imgUnstart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkGps();
            }
        });
        // A long press sets locType to 0 in the saved config, the opposite of the 1 written by
        // updateConfigBean. It then stops tracking directly, bypassing checkGps and startService,
        // so LocationStatusManager is not reset on this path. Returning false reports the long
        // press as not consumed.
        imgStart.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ConfigBean bean = ManagerFactory.getInstance().getConfigBeanManager().getLastConfigBean();
                if (bean != null) {
                    bean.setLocType(0);
                    ManagerFactory.getInstance().getConfigBeanManager().updateLastConfigBean(bean);
                }
                stopLocationService();
                return false;
            }
        });

        view.findViewById(R.id.tv_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is filtered by the phone currently typed, not the saved one. If the
                // field is empty, no phone extra is sent.
                Intent intent = new Intent(mActivity, GpsTrakListActivity.class);
                String search = edtPhone.getText().toString();
                if (!TextUtils.isEmpty(search)) {
                    intent.putExtra("phone", search);
                }
                startActivity(intent);
            }
        });
        // This tip reflects the GPS state only at view creation; checkGps overwrites it later.
        if (!AppUtil.isGpsOpen(mActivity)) {
            textViewTip.setText("定位未开启,请先打开定位服务!");
        } else {
            textViewTip.setText("等待开始");
        }
        // Auto-start only happens when both values were restored from config and tracking is not
        // already running. checkGps still rereads, trims and validates the field text rather than
        // trusting the stored values.
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(userName) && !locationConnected) {
            //有有效数据启动上传服务
            checkGps();
        }
    }

    /**
     * The checks run in a fixed order and stop at the first failure, writing a tip each time:
     * invalid or empty phone, empty name, tracking already running, GPS off. Only when all pass is
     * startService reached, either directly or after server verification. Because
     * locationConnected was false when it was checked, startService then normally takes its start
     * branch.
     */
    private void checkGps() {
        // Both values are trimmed, so surrounding spaces do not fail the phone regex or count as a
        // name.
        String dPhone = edtPhone.getText().toString().trim();
        String dUserName = edtUserName.getText().toString().trim();
        if (!TextUtils.isEmpty(dPhone) && RegexUtils.isMobileSimple(dPhone)) {
            if (TextUtils.isEmpty(dUserName)) {
                textViewTip.setText("请输入姓名！！！");
            } else if (locationConnected) {
                textViewTip.setText("请先停止当前定位！！！");
            } else if (!AppUtil.isGpsOpen(mActivity)) {
                // Confirming opens the system location-source settings. checkGps does not wait for
                // the result, so tracking starts only when checkGps is triggered again.
                showConfirmDialog("《" + getResources().getString(R.string.app_name) + "》需要使用GPS功能，请确认开启，否则将无法使用！！", new OnDialogConfirmListener() {
                    @Override
                    public void onDialogConfirmListener(AlertDialog dialog) {
                        //跳转GPS设置界面
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                });
            } else {
                // Inputs go to the server only when the app meta-data USER_AUTHENTICATION is
                // exactly "true"; otherwise they are accepted locally. In both cases phone and
                // userName are stored only once accepted.
                if ("true".equals(MetaDataUtils.getMetaDataInApp("USER_AUTHENTICATION"))) {
                    // The request is asynchronous: the fields stay editable and the tip unchanged
                    // until onSuccess or onFail arrives.
                    BelvalixApi.getInstance().checkInput(dUserName, dPhone, new IRetrofitResultCallback<CheckSafetyMonitorResponse>() {
                        @Override
                        public void doOnRequest() {
                            Log.d(TAG, "开始校验输入的手机号和姓名是否正确...");
                        }

                        @Override
                        public void onSuccess(CheckSafetyMonitorResponse data) {
                            // The user may have left the screen while the check was pending.
                            if (!isAdded()) return;
                            Toast.makeText(mActivity, "校验成功", Toast.LENGTH_SHORT).show();
                            phone = dPhone;
                            userName = dUserName;
                            startService();
                        }

                        @Override
                        public void onFail(String reason) {
                            if (!isAdded()) return;
                            // The server's reason is shown as-is, and phone and userName keep
                            // their previous values, so nothing is saved.
                            showErrorDialog(reason);
                        }
                    });
                } else {
                    phone = dPhone;
                    userName = dUserName;
                    startService();
                }
            }
        } else {
            textViewTip.setText("请输入合法手机号！！！");
        }
    }

    /**
     * This toggles: it starts when not running and otherwise stops. In both branches
     * LocationStatusManager is then reset with the activity as context.
     */
    public void startService() {
        if (!locationConnected) {
            startLocationService();
        } else {
            stopLocationService();
        }
        LocationStatusManager.getInstance().resetToInit(mActivity);
    }

    /**
     * Reuses the last saved config or creates a new one. It overwrites phone, name, update time,
     * the PrefConst interval and locType 1, then saves. It then calls deleteOtherPhone with the
     * new phone.
     */
    private void updateConfigBean(String phone, String userName) {
        ConfigBean configBean = ManagerFactory.getInstance().getConfigBeanManager().getLastConfigBean();
        if (null == configBean) {
            configBean = new ConfigBean();
        }
        configBean.setCurrentPhone(phone);
        configBean.setRemark(userName);
        configBean.setUpdateTime(System.currentTimeMillis());
        configBean.setIntervalTime(PrefConst.INTERVAL_TIME);
        configBean.setLocType(1);
        ManagerFactory.getInstance().getConfigBeanManager().updateLastConfigBean(configBean);
        ManagerFactory.getInstance().getGpsTrackManager().deleteOtherPhone(phone);
    }


    private void startLocationService() {
        // Both fields are disabled and greyed so the saved phone and name cannot change while
        // tracking runs.
        edtPhone.setEnabled(false);
        edtUserName.setEnabled(false);
        edtPhone.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_phone_background_gray));
        edtUserName.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_phone_background_gray));
        edtPhone.setTextColor(ContextCompat.getColor(getContext(), R.color.gray));
        edtUserName.setTextColor(ContextCompat.getColor(getContext(), R.color.gray));
        // The config is written before the service intent is sent.
        updateConfigBean(phone, userName);
        Intent intent = new Intent(mActivity, LocationService.class);
        // From API 26 on, a service started while the app may be in the background must use
        // startForegroundService; older versions use startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mActivity.startForegroundService(intent);
        } else {
            mActivity.startService(intent);
        }
        // The flag is set right after the start request, not when the service confirms it is
        // running.
        locationConnected = true;
        textViewTip.setText("开始定位......");
        mWaveView.start();
        updateStatus();
    }

    /**
     * Undoes startLocationService's field and button changes and ends tracking by broadcasting the
     * intent from Utils.getCloseBrodecastIntent() rather than calling stopService. The saved
     * config is not touched here.
     */
    private void stopLocationService() {
        edtPhone.setEnabled(true);
        edtUserName.setEnabled(true);
        edtPhone.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_phone_background));
        edtUserName.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_phone_background));
        edtPhone.setTextColor(ContextCompat.getColor(getContext(), R.color.blue));
        edtUserName.setTextColor(ContextCompat.getColor(getContext(), R.color.blue));
        mActivity.sendBroadcast(Utils.getCloseBrodecastIntent());
        locationConnected = false;
        textViewTip.setText("结束定位");
        mWaveView.stopImmediately();
        updateStatus();
    }

    /**
     * Exactly one of the two buttons is visible at a time, chosen by locationConnected.
     */
    private void updateStatus() {
        if (locationConnected) {
            imgStart.setVisibility(View.VISIBLE);
            imgUnstart.setVisibility(View.GONE);
        } else {
            imgUnstart.setVisibility(View.VISIBLE);
            imgStart.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onViewCreated.
        mActivity.unregisterReceiver(locationChangeBroadcastReceiver);
        mWaveView.stopImmediately();
    }


    /**
     * An empty or missing result extra is ignored. Otherwise the JSON is parsed into a
     * LocationResultBean. With code 200, its result string is parsed a second time as a GpsTrack
     * and rendered into the summary. Any other code only logs the result string.
     */
    private BroadcastReceiver locationChangeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("location_in_background")) {
                String reslut = intent.getStringExtra("result");
                if (!TextUtils.isEmpty(reslut)) {//如果不为空处理
                    LocationResultBean bean = new Gson().fromJson(reslut, LocationResultBean.class);
                    if (200 == bean.getCode()) {
                        GpsTrack gpsTrack = new Gson().fromJson(bean.getResult(), GpsTrack.class);
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("<p>");//开启段落
                        // Longitude and latitude go through AppUtil.getLongAndLat, while altitude
                        // and speed use String.valueOf unescaped.
                        stringBuilder.append("经度: ").append("<font color=\"#ce3939\">").append(AppUtil.getLongAndLat(gpsTrack.getLongitude())).append("</font>").append("  ");
                        stringBuilder.append("纬度: ").append("<font color=\"#ce3939\">").append(AppUtil.getLongAndLat(gpsTrack.getLatitude())).append("</font>").append("  ");
                        stringBuilder.append("海拔: ").append("<font color=\"#ce3939\">").append(String.valueOf(gpsTrack.getAltitude())).append("</font>").append("  ");
                        stringBuilder.append("速度: ").append("<font color=\"#ce3939\">").append(String.valueOf(gpsTrack.getSpeed())).append("</font>").append("  ");
                        // The provider and, below, the location time are escaped with htmlEncode
                        // before being placed into the HTML passed to Html.fromHtml.
                        stringBuilder.append("<font color=\"#ce3939\">").append(TextUtils.htmlEncode(String.valueOf(gpsTrack.getLocProvider()))).append("</font>");
                        stringBuilder.append("</p>");//结束
                        stringBuilder.append("  ");
                        // The second paragraph keeps the underlined link-styled text that the
                        // click listener on tv_more relies on visually.
                        stringBuilder.append("<p>定位时间: " + TextUtils.htmlEncode(String.valueOf(gpsTrack.getLocationTime())) + "  <font color=\"#303F9F\"><u>查看更多</u></font></p>");//结束
                        textViewMore.setText(Html.fromHtml(stringBuilder.toString()));
                    } else {
                        Log.d(TAG, bean.getResult());
                    }
                }
            }
        }
    };
}
