/*
 * Hosts the app's main screen: a ViewPager with a GPS report page and, when the "HR_MODEL_ADD"
 * meta-data is "true", an HR report page, kept in step with a radio tab bar. It starts
 * UploadService in onCreate and stops it in onDestroy. The report interval is restored from the
 * last stored ConfigBean into PrefConst.INTERVAL_TIME and written back when the settings screen,
 * opened with request code 999, returns RESULT_OK. Buttons open the track list and the settings
 * screen and send an SOS report of the last known point. onResume checks that GPS is on; when it
 * is, a one-time guide points at the settings button.
 */
package com.belvalix.gpstrack.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.MetaDataUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.belvalix.gpstrack.R;
import com.belvalix.gpstrack.constant.PrefConst;
import com.belvalix.gpstrack.db.entity.ConfigBean;
import com.belvalix.gpstrack.db.entity.GpsTrack;
import com.belvalix.gpstrack.db.impl.ManagerFactory;
import com.belvalix.gpstrack.http.base.BaseApiCallBack;
import com.belvalix.gpstrack.http.json.ReportGpsResponse;
import com.belvalix.gpstrack.service.UploadService;
import com.belvalix.gpstrack.ui.adapter.MainTabPageAdapter;
import com.belvalix.gpstrack.ui.base.CandyLoadingBaseActivity;
import com.belvalix.gpstrack.ui.fragment.GpsReportFragment;
import com.belvalix.gpstrack.ui.fragment.HrReportFragment;
import com.belvalix.gpstrack.ui.view.dialog.inf.OnDialogConfirmListener;
import com.belvalix.gpstrack.utils.AppUtil;
import com.belvalix.gpstrack.utils.StatusBarUtil;
import com.ydh.mylibrary.GuideView;
import com.ydh.mylibrary.ui.ViewBuilder;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends CandyLoadingBaseActivity {
    private static final String TAG = "MainActivity";

    private ViewPager mViewPager;
    private MainTabPageAdapter mAdapter;
    private RadioGroup rg_main_tab;

    private ImageView ivRunSet;
    /**
     * Limits the guide overlay to one showing per activity instance, even though onResume may add
     * a layout listener on each resume.
     */
    private boolean isShowGuideView = true;
    /**
     * Time of the last back press that showed the exit hint; it starts at 0, so the first press
     * always shows the hint.
     */
    private long exitTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        StatusBarUtil.setColor(MainActivity.this, getResources().getColor(R.color.title), 60);

        String hrModelAdd = MetaDataUtils.getMetaDataInApp("HR_MODEL_ADD");

        mViewPager = findViewById(R.id.viewPager);
        List<Fragment> list = new ArrayList<Fragment>();
        list.add(new GpsReportFragment());
        // The HR page is added only for the exact string "true"; otherwise there is a single GPS
        // page and page index 1 does not exist.
        if ("true".equals(hrModelAdd)) {
            list.add(new HrReportFragment());
        }

        mAdapter = new MainTabPageAdapter(getSupportFragmentManager(), list);
        mViewPager.setAdapter(mAdapter);
        // Keeps the fragment for each page alive, one or two of them, so switching tabs does not
        // rebuild them.
        mViewPager.setOffscreenPageLimit(list.size());

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping updates the tab bar; the checked tab then calls setCurrentItem with the
                // page already shown.
                if (position == 0) {
                    rg_main_tab.check(R.id.rb_gps);
                } else if (position == 1) {
                    rg_main_tab.check(R.id.rb_hr);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        rg_main_tab = findViewById(R.id.rg_main_tab);
        // The tab bar is made visible only when there is a second page to switch to.
        if ("true".equals(hrModelAdd)) {
            rg_main_tab.setVisibility(View.VISIBLE);
        }
        rg_main_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_gps) {
                    mViewPager.setCurrentItem(0);
                } else if (checkedId == R.id.rb_hr) {
                    mViewPager.setCurrentItem(1);
                }
            }
        });

        findViewById(R.id.iv_records).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, GpsTrakListActivity.class);
                startActivity(intent);
            }
        });

        ivRunSet = findViewById(R.id.iv_run_set);
        ivRunSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, PermissionSettingsActivity.class);
                // Request code 999 is the value onActivityResult checks before it saves the
                // interval.
                startActivityForResult(intent, 999);
            }
        });

        findViewById(R.id.tv_floatingSOS).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sosReport();
            }
        });

        // The permission result arrives later through the callback, so the upload service below
        // starts without waiting for the answer.
        checkPermission();

        Intent serviceIntent = new Intent(this, UploadService.class);
        startService(serviceIntent);

        // restore the saved report interval
        ConfigBean bean = ManagerFactory.getInstance().getConfigBeanManager().getLastConfigBean();
        // With no stored config, PrefConst.INTERVAL_TIME keeps whatever value it already holds.
        if (bean != null) {
            PrefConst.INTERVAL_TIME = bean.getIntervalTime();
        }
    }

    /**
     * sos求助上报
     */
    private void sosReport() {
        // The config is read before the network check but is only used on the connected path, to
        // find the current phone.
        ConfigBean bean = ManagerFactory.getInstance().getConfigBeanManager().getLastConfigBean();
        if (!NetworkUtils.isConnected()) {
            showWarningDialog("当前网络环境较差，请尝试其他求助方式！");
        } else {
            // Without a stored current phone, the report is sent under the phone "0".
            String phone = "0";
            GpsTrack lastGpsTrack = null;
            if (bean != null && !TextUtils.isEmpty(bean.getCurrentPhone())) {
                lastGpsTrack = ManagerFactory.getInstance().getGpsTrackManager().getLastGpsTrack(bean.getCurrentPhone());
                phone = bean.getCurrentPhone();
            }

            if (lastGpsTrack == null) { //如果数据库中仍然没有定位记录上传，只能伪造一个点
                // The made-up point has longitude, latitude, altitude and speed of 0 and the
                // current time, so the report still carries the phone and a timestamp.
                lastGpsTrack = new GpsTrack();
                lastGpsTrack.setPhone(phone);
                lastGpsTrack.setLongitude(0d);
                lastGpsTrack.setLatitude(0d);
                lastGpsTrack.setAltitude(0d);
                lastGpsTrack.setSpeed(0d);
                lastGpsTrack.setTimestamp(System.currentTimeMillis());
            }

            AppUtil.sosReportGps(lastGpsTrack, new BaseApiCallBack<ReportGpsResponse>() {
                @Override
                public void onTokenInvalid(int apiCode, String errorMsg) {
                    showWarningDialog("请求出错，请尝试其他求助方式（" + errorMsg + ")");
                }

                @Override
                public void onFailure(int errCode, String errorMsg) {
                    showWarningDialog("请求出错，请尝试其他求助方式（" + errorMsg + ")");
                }

                @Override
                public void onSuccess(ReportGpsResponse response) {
                    showMessageDialog("SOS求救已经发出！");
                    Log.d(TAG, "response:" + response);
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down action is handled, and returning true consumes it, so the default back
        // handling never closes the activity directly.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // An open dialog takes the back press, and the exit timer is left untouched.
            if (isDialogShow()) {
                dismissDialog();
            } else {
                // 间隔大于2秒时提示，2秒内再按一次才退出应用
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    ToastUtils.showLong("再按一次退出应用");
                    exitTime = System.currentTimeMillis();
                } else {
                    // Example: the hint is shown at time t; a press at t+1500 ms finishes, while a
                    // press at t+2500 ms shows the hint again and restarts the window.
                    finish();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This ties the upload service's lifetime to this activity, which started it in onCreate.
        Intent serviceIntent = new Intent(this, UploadService.class);
        stopService(serviceIntent);
    }

    private void checkPermission() {
        // Uses the utility library's permission group names; the request runs only if either group
        // is not yet granted.
        if (!PermissionUtils.isGranted("LOCATION", "STORAGE")) {
            PermissionUtils.permission("LOCATION", "STORAGE")
                    .callback(new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            Log.d(TAG, "已授权---》》");
                        }

                        @Override
                        public void onDenied() {
                            // A denial leads to a dialog whose confirm button opens this app's
                            // system settings page.
                            showPermissionDialog();
                            Log.d(TAG, "未授权---》》");
                        }
                    })
                    .request();
        }
    }

    private void showPermissionDialog() {
        String appName = getResources().getString(R.string.app_name);
        showConfirmDialog("《" + appName + "》需要使用您的位置、文件存储权限，请在“权限管理”中开启，否则将无法使用！", new OnDialogConfirmListener() {
            @Override
            public void onDialogConfirmListener(AlertDialog dialog) {
                PermissionUtils.launchAppDetailsSettings();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so coming back from the location settings runs the check
        // again.
        if (!AppUtil.isGpsOpen(this)) {
            String appName = getResources().getString(R.string.app_name);
            showConfirmDialog("《" + appName + "》需要使用GPS功能，请确认开启，否则将无法使用！！", new OnDialogConfirmListener() {
                @Override
                public void onDialogConfirmListener(AlertDialog dialog) {
                    // 转到手机设置界面，用户设置GPS
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
        } else {
            // The guide needs ivRunSet laid out to place its circle, so it waits for a global
            // layout pass.
            ivRunSet.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (isShowGuideView) {
                        GuideView.with(MainActivity.this)
                                .setShadowSize(10)
                                .setShapeType(GuideView.CIRCLE)
                                .setOnView(ivRunSet)
                                .setDismissCallback(new ViewBuilder.DismissCallback() {
                                    @Override
                                    public void dismiss() {
                                        Intent intent = new Intent(MainActivity.this, PermissionSettingsActivity.class);
                                        // Closing the guide opens the same settings screen, with
                                        // the same request code as the settings button.
                                        startActivityForResult(intent, 999);
                                    }
                                })
                                .setExplainViews(GuideView.buildExplainView(R.layout.layout_notice, 0, 0, 0, 0))
                                .show();

                        isShowGuideView = false;
                    }

                    // Removing the listener after its first call stops later layout passes from
                    // running it again.
                    ivRunSet.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The current PrefConst.INTERVAL_TIME is saved into the last config, so the restore in
        // onCreate picks it up; with no stored config nothing is saved, but the notice still
        // shows.
        if (requestCode == 999 && resultCode == RESULT_OK) {
            ConfigBean bean = ManagerFactory.getInstance().getConfigBeanManager().getLastConfigBean();
            if (bean != null) {
                bean.setIntervalTime(PrefConst.INTERVAL_TIME);
                ManagerFactory.getInstance().getConfigBeanManager().updateLastConfigBean(bean);
            }

            showMessageDialog("定位间隔调整，需要关闭当前定位，重新开始才能生效！");
        }
    }

}
