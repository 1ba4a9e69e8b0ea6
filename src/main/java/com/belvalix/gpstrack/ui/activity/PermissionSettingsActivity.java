/*
 * Shows a settings screen for the permissions and device options that background GPS tracking
 * relies on, plus the GPS upload interval. initView binds the views, shows whether the app is
 * exempt from battery optimization and may draw overlays, hides vendor-only rows on other brands,
 * fills a horizontal picture guide and loads the interval. Clicks go through onClick, either to
 * PermissionTools or to the interval field. onActivityResult refreshes labels when system screens
 * return. backBeforeSaveConfig tells the caller whether the interval changed.
 */
package com.belvalix.gpstrack.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.belvalix.gpstrack.R;
import com.belvalix.gpstrack.constant.PrefConst;
import com.belvalix.gpstrack.ui.adapter.PermissionPicAdapter;
import com.belvalix.gpstrack.ui.permission.PermissionImageUtil;
import com.belvalix.gpstrack.ui.permission.PermissionTools;
import com.belvalix.gpstrack.utils.StatusBarUtil;

public class PermissionSettingsActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView  tvWhiteList;         // 电池白名单
    private TextView  tvFloatingWindow;    // 悬浮窗权限
    private LinearLayout llXiaomiUnlimited; // 小米无限制
    private TextView  tvXiaomiUnlimited;
    private LinearLayout llVivoBattery;     // VIVO后台电池管理
    private TextView  tvVivoBattery;
    private TextView  tvBackgroundSetting;  // 后台定位
    private PermissionPicAdapter mPicAdapter;
    private RecyclerView permissionPicList;
    /**
     * Interval read when the screen opened; backBeforeSaveConfig compares it with the live value
     * to pick the result code.
     */
    private int lastIntervalTime;
    private EditText edtIntervalTime;
    private TextView tvSetIntervalTime;
    /**
     * 请求电池优化的请求码
     */
    private static final int REQUEST_CODE_BATTERY_OPTIMIZATIONS = 1111;
    /**
     * onActivityResult matches returns by these codes: the battery code counts only with
     * RESULT_OK, while the overlay code re-reads the permission whatever the result.
     */
    private static final int REQUEST_CODE_FLOATING_WINDOW = 2222;


  @Override
  protected void onCreate(Bundle savedInstanceState)
  {

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_permission_settings);

    //设置状态栏颜色
    StatusBarUtil.setColor(PermissionSettingsActivity.this, getResources().getColor(R.color.title), 60);
    // initView must run after setContentView, because every findViewById in it reads the inflated
    // layout.
    initView();
  }

  private void initView()
  {
    tvWhiteList = findViewById(R.id.tv_whiteList);
    tvFloatingWindow = findViewById(R.id.tv_floatingWindow);
    llXiaomiUnlimited = findViewById(R.id.ll_xiaomi_unlimited);
    tvXiaomiUnlimited = findViewById(R.id.tv_xiaomiUnlimited);
    llVivoBattery = findViewById(R.id.ll_vivo_battery);
    tvVivoBattery = findViewById(R.id.tv_vivoBattery);
    tvBackgroundSetting = findViewById(R.id.tv_backgroundSetting);
    edtIntervalTime = findViewById(R.id.edt_interval_time);
    tvSetIntervalTime = findViewById(R.id.tv_set_interval_time);

    tvWhiteList.setOnClickListener(this);
    tvFloatingWindow.setOnClickListener(this);
    tvXiaomiUnlimited.setOnClickListener(this);
    tvBackgroundSetting.setOnClickListener(this);
    tvVivoBattery.setOnClickListener(this);
    tvSetIntervalTime.setOnClickListener(this);

    // The back arrow and the system back key both go through backBeforeSaveConfig, so the result
    // code is set either way of leaving.
    findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        backBeforeSaveConfig();
      }
    });


    // Battery exemption and overlay checks exist only from Android 6.0 (API 23); below that both
    // labels keep their layout text and no request is made.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
    {
      if (!PermissionTools.isIgnoringBatteryOptimizations(PermissionSettingsActivity.this))
      {
        // When the app is not yet exempt, the system request fires as soon as the screen opens,
        // not only on a tap.
        PermissionTools.requestIgnoreBatteryOptimizations(PermissionSettingsActivity.this);
        tvWhiteList.setText("未开启");
        tvWhiteList.setBackgroundResource(R.drawable.shape_login_click);
      }
      else
      {
        // Already exempt: the label is disabled, so its click never reaches onClick.
        tvWhiteList.setEnabled(false);
        tvWhiteList.setText("已开启");
        tvWhiteList.setBackgroundResource(R.drawable.shape_login_edit);
      }

      // The overlay label stays enabled in both states, so a tap still opens the overlay request.
      if (!Settings.canDrawOverlays(PermissionSettingsActivity.this))
      {
        tvFloatingWindow.setText("未开启");
        tvFloatingWindow.setBackgroundResource(R.drawable.shape_login_click);
      }
      else
      {
        tvFloatingWindow.setText("已开启");
        tvFloatingWindow.setBackgroundResource(R.drawable.shape_login_edit);
      }
    }


    // Rows for other vendors are hidden; their click listeners stay set but a gone view cannot be
    // tapped.
    if (!PermissionTools.isXiaomi())
    {
      llXiaomiUnlimited.setVisibility(View.GONE);
    }
    if (!PermissionTools.isVIVO())
    {
      llVivoBattery.setVisibility(View.GONE);
    }

    permissionPicList = findViewById(R.id.permissionPicList);
    // Horizontal and not reversed, so the guide pictures scroll left to right in list order.
    LinearLayoutManager manager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
    permissionPicList.setLayoutManager(manager);
    mPicAdapter = new PermissionPicAdapter();
    permissionPicList.setAdapter(mPicAdapter);
    mPicAdapter.setPermissionBeans(PermissionImageUtil.getImagePath());

    // Snapshot taken before any edit; saving writes PrefConst.INTERVAL_TIME directly and leaves
    // this field as it was, which is what lets the two differ later.
    lastIntervalTime = PrefConst.INTERVAL_TIME;  // 获取当前的上传间隔时间
    edtIntervalTime.setText(String.valueOf(lastIntervalTime));

  }

  @Override
  public void onClick(View view)
  {
    if(view.getId() == R.id.tv_set_interval_time){
      // 设置上传gps的间隔时间
      String s = edtIntervalTime.getText().toString().trim();
      // Input is trimmed first, so " 30 " saves 30; "abc" or a number beyond int range makes
      // parseInt throw, which is caught and shows the same invalid-input toast as an empty field.
      try {
        if (!TextUtils.isEmpty(s)) {
          // The new value goes straight into the shared static and is live at once, before the
          // screen is left.
          PrefConst.INTERVAL_TIME = Integer.parseInt(s);
          ToastUtils.showLong("保存成功");
        } else {
          ToastUtils.showLong("请输入合法的间隔时间");
        }
      }catch (Exception e){
        e.printStackTrace();
        ToastUtils.showLong("请输入合法的间隔时间");
      }

    }
    else if (view.getId() == R.id.tv_whiteList)
    {
      // 白名单
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
      {
        // Checked again at tap time, so a tap after the exemption was granted elsewhere sends no
        // second request.
        if (!PermissionTools.isIgnoringBatteryOptimizations(PermissionSettingsActivity.this))
        {
          PermissionTools.requestIgnoreBatteryOptimizations(PermissionSettingsActivity.this);
        }
      }

    }
    else if (view.getId() == R.id.tv_floatingWindow)
    {
      // 悬浮窗权限
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
      {
        PermissionTools.requestFloatingWindow(PermissionSettingsActivity.this);
      }

    }
    else if (view.getId() == R.id.tv_xiaomiUnlimited)
    {
      // 小米无限制
      PermissionTools.permissionMiui(PermissionSettingsActivity.this);
    }
    else if (view.getId() == R.id.tv_backgroundSetting)
    {
      // 后台定位设置
      PermissionTools.gotoBackGroundSetting(PermissionSettingsActivity.this);
    }
    else if (view.getId() == R.id.tv_vivoBattery)
    {
      // VIVO后台电池管理
      PermissionTools.permissionVivi(PermissionSettingsActivity.this);
    }
  }


  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // The battery result counts only when the system screen returns RESULT_OK; the label is then
    // locked the same way initView does it.
    if (requestCode == REQUEST_CODE_BATTERY_OPTIMIZATIONS && resultCode == RESULT_OK)
    {
      tvWhiteList.setEnabled(false);
      tvWhiteList.setText("已开启");
      tvWhiteList.setBackgroundResource(R.drawable.shape_login_edit);
    }
    else if (requestCode == REQUEST_CODE_FLOATING_WINDOW && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
    {
      // The overlay permission is read directly instead of trusting resultCode.
      if (!Settings.canDrawOverlays(this))
      {
        // 悬浮窗权限申请失败
        Toast.makeText(PermissionSettingsActivity.this, "权限授予失败，无法开启悬浮窗", Toast.LENGTH_SHORT).show();
      }
      else
      {
        // 悬浮窗权限申请成功
        tvFloatingWindow.setText("已开启");
        tvFloatingWindow.setBackgroundResource(R.drawable.shape_login_edit);
        Toast.makeText(PermissionSettingsActivity.this, "权限授予成功！", Toast.LENGTH_SHORT).show();
      }
    }
  }


  private void backBeforeSaveConfig(){
    // Example: opened with 10, saved 30, then back: 10 differs from 30 so RESULT_OK is set; saving
    // 10 again leaves the default result.
    if(lastIntervalTime != PrefConst.INTERVAL_TIME){
      // 修改了间隔上传时间，给调用方返回标志
      setResult(RESULT_OK);
    }
    // setResult comes before finish so the code travels with the closing activity.
    finish();
  }

  @Override
  public void onBackPressed()
  {
    // Replaces the default back handling so the result is set first; finish inside it closes the
    // screen.
    backBeforeSaveConfig();
  }
}
