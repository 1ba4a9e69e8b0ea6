/*
 * Robolectric tests of the heart-rate page inside MainActivity, with PolarStrapSimulator standing
 * in for a strap. openHrPage resets the environment, turns Bluetooth on and switches to the HR
 * tab, and it keeps the fragment in hrPage so a test can detach and reattach it. The first test
 * connects to a strap in range and checks the tip, the start icon and a battery of 90. It then
 * checks that each sendHeartRate call stores one reading, that readings are still stored after the
 * view is rebuilt, and that a long press disconnects. The second test covers an empty ID, a second
 * ID while connected, and an unknown ID timing out.
 */
package com.belvalix.gpstrack.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belvalix.gpstrack.R;
import com.belvalix.gpstrack.TestSupport;
import com.belvalix.gpstrack.db.impl.ManagerFactory;
import com.belvalix.gpstrack.db.impl.PolarBleBeanManager;
import com.belvalix.gpstrack.ui.activity.MainActivity;
import com.belvalix.gpstrack.ui.fragment.HrReportFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

import polar.com.sdk.api.PolarStrapSimulator;

@RunWith(RobolectricTestRunner.class)
public class HrReportFragmentTest {
    /**
     * The strap ID used both for putInRange and for the ID typed into the page.
     */
    private static final String STRAP = "86A8C12F";
    private MainActivity activity;
    private Fragment hrPage;

    /**
     * Throws AssertionError when no HrReportFragment is among the activity's fragments after the
     * tab click.
     */
    private View openHrPage() throws Exception {
        TestSupport.setUp(true);
        // Bluetooth is turned on before the activity is built, so its setup already sees an
        // enabled adapter.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.rb_hr).performClick();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HrReportFragment) {
                hrPage = fragment;
                return fragment.getView();
            }
        }
        throw new AssertionError("no HR page");
    }

    /**
     * Fires IME_ACTION_DONE on the ID field directly, so the page's editor-action handling runs
     * without any keyboard.
     */
    private static void submit(View page, String id) {
        EditText edit = page.findViewById(R.id.edt_phone);
        edit.setText(id);
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void connectShowsAndStoresReadingsUntilLongPressDisconnects() throws Exception {
        View page = openHrPage();
        PolarStrapSimulator.putInRange(STRAP, 90);
        submit(page, STRAP);
        // The loading dialog is already up while the connection is pending, before the looper runs
        // the connection callbacks.
        assertTrue(activity.isDialogShow());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("设备连接成功", text(page, R.id.txt_tip));
        assertEquals(View.VISIBLE, page.findViewById(R.id.img_start).getVisibility());
        assertEquals("90", text(page, R.id.tv_Battery));

        // Two calls carry three RR values between them, yet the store ends with 2 rows, one per
        // call. The page shows only the later rate, 72.
        PolarStrapSimulator.sendHeartRate(STRAP, 70, Arrays.asList(850, 860));
        PolarStrapSimulator.sendHeartRate(STRAP, 72, Arrays.asList(830));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("72", text(page, R.id.tv_hr));
        PolarBleBeanManager readings = ManagerFactory.getInstance().getPolarBleBeanManager();
        assertEquals(2, readings.getTotalCount(STRAP));
        assertEquals(72, readings.getLastPolarBleBean(STRAP).getHr());

        // Detaching and attaching rebuilds the fragment's view, so page is read again from hrPage;
        // the old view is no longer the one on screen.
        activity.getSupportFragmentManager().beginTransaction().detach(hrPage).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(hrPage).commitNow();
        page = hrPage.getView();
        // After the rebuild, a reading sent after the click on img_unstart is still stored, which
        // raises the count from 2 to 3.
        page.findViewById(R.id.img_unstart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PolarStrapSimulator.sendHeartRate(STRAP, 75, Arrays.asList(800));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, readings.getTotalCount(STRAP));

        // A long press on the start icon disconnects: the tip changes, the rate text is cleared
        // and img_unstart becomes visible again.
        page.findViewById(R.id.img_start).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("设备断开连接", text(page, R.id.txt_tip));
        assertEquals("", text(page, R.id.tv_hr));
        assertEquals(View.VISIBLE, page.findViewById(R.id.img_unstart).getVisibility());
    }

    @Test
    public void idChecksAndTimeout() throws Exception {
        View page = openHrPage();
        // An empty ID is rejected with a dialog before any connection attempt.
        submit(page, "");
        assertEquals("请输入合法的设备ID", TestSupport.latestDialogMessage());

        PolarStrapSimulator.putInRange(STRAP, 90);
        submit(page, STRAP);
        shadowOf(Looper.getMainLooper()).idle();
        // A second ID is refused while STRAP is connected; the long press that follows disconnects
        // so that the next submit is accepted.
        submit(page, "12345678");
        assertEquals("请先关闭当前连接", TestSupport.latestDialogMessage());
        page.findViewById(R.id.img_start).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();

        // 0A0B0C0D was never put in range, so only the timeout can end this attempt. Advancing the
        // looper clock by 10 seconds is enough to make the timeout message appear.
        submit(page, "0A0B0C0D");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("连接超时，请检查输入设备ID是否正确！", TestSupport.latestDialogMessage());
    }
}
