/*
 * Robolectric tests of PermissionSettingsActivity. A saved interval goes into
 * PrefConst.INTERVAL_TIME and sets RESULT_OK; when MainActivity gets that result it writes the
 * interval into the last ConfigBean and warns that tracking must be restarted. A newly set-up
 * MainActivity puts 30 back into the static field after it was reset to 10. Empty or non-numeric
 * input gives a toast, leaves 10 and a cancelled result. With Build faked as Xiaomi, the screen
 * requests the battery-optimization exemption itself, shows the Xiaomi row and a four-step picture
 * guide.
 */
package com.belvalix.gpstrack.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.gpstrack.R;
import com.belvalix.gpstrack.TestSupport;
import com.belvalix.gpstrack.constant.PrefConst;
import com.belvalix.gpstrack.db.entity.ConfigBean;
import com.belvalix.gpstrack.db.impl.ManagerFactory;
import com.belvalix.gpstrack.ui.activity.MainActivity;
import com.belvalix.gpstrack.ui.activity.PermissionSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PermissionSettingsActivityTest {

    /**
     * Builds a fresh settings screen, types the value, taps save and idles the looper, then
     * presses back so the activity finishes with whatever result the save set. The activity is
     * returned so its result code can be read.
     */
    private static PermissionSettingsActivity saveInterval(String value) {
        PermissionSettingsActivity settings = Robolectric.buildActivity(PermissionSettingsActivity.class).setup().get();
        ((EditText) settings.findViewById(R.id.edt_interval_time)).setText(value);
        settings.findViewById(R.id.tv_set_interval_time).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        settings.onBackPressed();
        return settings;
    }

    @Test
    public void savedIntervalReachesTheConfigThroughMainActivity() throws Exception {
        TestSupport.setUp(true);
        // A last ConfigBean must exist so that MainActivity has a config row to update when the
        // result arrives.
        ManagerFactory.getInstance().getConfigBeanManager()
                .updateLastConfigBean(new ConfigBean("13800138000", null, 1, 10, "张三", 0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_run_set).performClick();
        // The request is captured here because the result has to be handed back to MainActivity by
        // hand with receiveResult; separately built Robolectric activities do not pass results to
        // each other.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();

        PermissionSettingsActivity settings = saveInterval("30");
        assertEquals(30, PrefConst.INTERVAL_TIME);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(30, ManagerFactory.getInstance().getConfigBeanManager().getLastConfigBean().getIntervalTime());
        assertEquals("定位间隔调整，需要关闭当前定位，重新开始才能生效！", TestSupport.latestDialogMessage());

        // The static field is reset to 10, and a newly set-up MainActivity brings 30 back, so the
        // interval survives beyond the static field.
        PrefConst.INTERVAL_TIME = 10;
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(30, PrefConst.INTERVAL_TIME);
    }

    @Test
    public void invalidIntervalsAndTheRows() throws Exception {
        TestSupport.setUp(true);
        // Both an empty string and "abc" are rejected; the interval stays at 10 and the result
        // stays cancelled.
        for (String invalid : new String[]{"", "abc"}) {
            PermissionSettingsActivity settings = saveInterval(invalid);
            assertEquals("请输入合法的间隔时间", TestSupport.latestToast());
            assertEquals(10, PrefConst.INTERVAL_TIME);
            assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
        }

        // Overwriting the Build fields sends the screen down its Xiaomi branch for the rest of
        // this test.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "Xiaomi");
        PermissionSettingsActivity settings = Robolectric.buildActivity(PermissionSettingsActivity.class).setup().get();
        TextView whiteList = settings.findViewById(R.id.tv_whiteList);
        assertEquals("未开启", whiteList.getText().toString());
        // While the whitelist is not enabled, the screen itself starts the battery-optimization
        // request, with request code 1111, as soon as it is set up.
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.intent.getAction());
        assertEquals(1111, request.requestCode);
        // Returning RESULT_OK for that request switches the label to the enabled text and disables
        // the row, so the request cannot be repeated from it.
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals("已开启", whiteList.getText().toString());
        assertFalse(whiteList.isEnabled());

        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_xiaomi_unlimited).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.ll_vivo_battery).getVisibility());
        RecyclerView pictures = settings.findViewById(R.id.permissionPicList);
        // The Xiaomi branch supplies four picture steps, and the first one has both a caption and
        // an image.
        assertEquals(4, pictures.getAdapter().getItemCount());
        View step = pictures.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("应用管理", ((TextView) step.findViewById(R.id.tv_permission_txt)).getText().toString());
        assertNotNull(((ImageView) step.findViewById(R.id.iv_permission_pic)).getDrawable());
    }
}
