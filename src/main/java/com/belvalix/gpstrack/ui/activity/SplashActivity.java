/*
 * Runs the launch screen: each resume checks location and storage permissions, then GPS, and only
 * when both pass schedules MainActivity to open after a delay. Dialogs send the user to system
 * settings or close the screen, and returning here resumes it and repeats the checks.
 */
package com.belvalix.gpstrack.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.PermissionUtils;
import com.belvalix.gpstrack.R;
import com.belvalix.gpstrack.ui.base.CandyLoadingBaseActivity;
import com.belvalix.gpstrack.ui.view.dialog.inf.OnDialogCancelListener;
import com.belvalix.gpstrack.ui.view.dialog.inf.OnDialogConfirmListener;
import com.belvalix.gpstrack.utils.AppUtil;
import com.belvalix.gpstrack.utils.StatusBarUtil;

public class SplashActivity extends CandyLoadingBaseActivity
{


  private static final String TAG = "SplashActivity";
  /**
   * The callback opens MainActivity and finishes the splash, so pressing back in the main screen
   * does not return here.
   */
  private Handler mHandler = new Handler(new Handler.Callback()
  {
    @Override
    public boolean handleMessage(Message msg)
    {
      // 跳转
      startActivity(new Intent(SplashActivity.this, MainActivity.class));
      finish();
      // Returning false lets the Handler's own handleMessage run too, which does nothing for a
      // plain Handler.
      return false;
    }
  });

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);
    StatusBarUtil.setImgTransparent(SplashActivity.this);
  }

  @Override
  protected void onResume()
  {
    // Checking on every resume, not only on create, means coming back from app or location
    // settings tests again and can move on.
    super.onResume();
    // 检查权限
    checkPermission();
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // Leaving during the delay must not open MainActivity afterwards.
    mHandler.removeMessages(999);
  }

  /**
   * 检测GPS是否开启
   */
  private void checkGPSOpen()
  {
    // GPS off: confirm opens location settings without finishing, so coming back resumes and
    // checks again; cancel closes the splash.
    if (!AppUtil.isGpsOpen(SplashActivity.this))
    {
      showConfirmDialog("《" + getResources().getString(R.string.app_name) + "》需要使用GPS功能，请确认开启，否则将无法使用！！", "去开启", "退出", new OnDialogConfirmListener()
      {
        @Override
        public void onDialogConfirmListener(AlertDialog dialog)
        {
          /*
           * 跳转到手机的定位设置界面
           * */
          Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
          // Started without a result; detection of the change relies on onResume.
          startActivity(intent);
        }
      }, new OnDialogCancelListener()
      {
        @Override
        public void onDialogCancelListener(AlertDialog dialog)
        {
          finish();
        }
      });
    }
    else
    {
      // 3 * 1000 = 3000 ms before MainActivity opens. The id 999 is not read by the handler.
      // Granting and the resume after it both get here; one start is kept.
      mHandler.removeMessages(999);
      mHandler.sendEmptyMessageDelayed(999, 3 * 1000);
    }
  }

  /**
   * 检查权限
   */
  private void checkPermission()
  {
    // The request runs only when the check fails; a grant leads to checkGPSOpen and a denial to
    // the settings dialog.
    if (!PermissionUtils.isGranted("LOCATION", "STORAGE"))
    {
      PermissionUtils.permission("LOCATION", "STORAGE")
          .callback(
              new PermissionUtils.SimpleCallback()
              {
                @Override
                public void onGranted()
                {
                  Log.d(TAG, "已授权---》》");
                  checkGPSOpen();
                }

                @Override
                public void onDenied()
                {
                  showPermissionDialog();
                  Log.d(TAG, "未授权---》》");
                }
              })
          .request();
    }
    else
    {
      checkGPSOpen();
    }
  }

  private void showPermissionDialog()
  {
    showConfirmDialog("《" + getResources().getString(R.string.app_name) + "》需要使用您的位置、文件存储权限，请在“权限管理”中开启，否则将无法使用！", "去开启", "退出", new OnDialogConfirmListener()
    {
      @Override
      public void onDialogConfirmListener(AlertDialog dialog)
      {
        // Opens this app's details in system settings; on return onResume runs checkPermission
        // again.
        PermissionUtils.launchAppDetailsSettings();
      }
    }, new OnDialogCancelListener()
    {
      @Override
      public void onDialogCancelListener(AlertDialog dialog)
      {
        // Quitting closes the splash without ever opening MainActivity.
        finish();
      }
    });
  }
}
