/*
 * Drives the GPS page of MainActivity against a local GpsServer. Starting with a valid phone and
 * name checks them with the server, saves a config with location type 1 and the name as remark,
 * disables the phone field and starts LocationService. Simulated fixes are stored as tracks and
 * shown in the details text, and a long press stops the service and resets the page. The other
 * tests check that leaving before the server check answers starts nothing, that invalid input only
 * sets the tip text, and that a saved config starts tracking when the page opens.
 */
package com.belvalix.gpstrack.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belvalix.gpstrack.R;
import com.belvalix.gpstrack.TestSupport;
import com.belvalix.gpstrack.db.entity.ConfigBean;
import com.belvalix.gpstrack.db.impl.ManagerFactory;
import com.belvalix.gpstrack.service.LocationService;
import com.belvalix.gpstrack.ui.activity.MainActivity;
import com.belvalix.gpstrack.ui.fragment.GpsReportFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;

import gpsserver.GpsServer;

@RunWith(RobolectricTestRunner.class)
public class GpsReportFragmentTest {
    /**
     * Registered on the server together with the name typed in every test.
     */
    private static final String PHONE = "13800138000";
    private GpsServer server;
    private Application app;

    @Before
    public void startServer() throws Exception {
        app = TestSupport.setUp(true);
        server = new GpsServer(0, Collections.singletonMap(PHONE, "张三"));
        TestSupport.setBaseUrl("http://127.0.0.1:" + server.start() + "/");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private View openGpsPage() {
        // Builds a fresh MainActivity through its full setup each time and returns its GPS page
        // view.
        return gpsPage(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    private static View gpsPage(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GpsReportFragment) {
                return fragment.getView();
            }
        }
        // Fails the test when the activity holds no GPS page fragment.
        throw new AssertionError("no GPS page");
    }

    /**
     * Takes started-service intents in order, skipping other services, and returns the first for
     * LocationService; intents taken here are gone for later calls.
     */
    private Intent nextLocationService() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(LocationService.class.getName())) {
                return intent;
            }
        }
        return null;
    }

    private static Location fix(double longitude, double latitude, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(longitude);
        location.setLatitude(latitude);
        location.setTime(time);
        // Elapsed realtime in nanoseconds is derived from the same millisecond value, e.g. 1000 ms
        // becomes 1,000,000,000 ns.
        location.setElapsedRealtimeNanos(time * 1000000L);
        return location;
    }

    @Test
    public void startRecordsFixesUntilLongPressStops() throws Exception {
        View page = openGpsPage();
        EditText phone = page.findViewById(R.id.edt_phone);
        phone.setText(PHONE);
        ((EditText) page.findViewById(R.id.edt_key)).setText("张三");
        page.findViewById(R.id.img_unstart).performClick();
        // The start icon appears only after the server check answers, so the test waits instead of
        // asserting right after the click.
        TestSupport.waitFor(() -> page.findViewById(R.id.img_start).getVisibility() == View.VISIBLE);
        assertFalse(phone.isEnabled());
        ConfigBean config = ManagerFactory.getInstance().getConfigBeanManager().getLastConfigBean();
        // Type 1 is expected while running, with the typed name as remark; after the long press
        // the type is expected to be 0.
        assertEquals(1, config.getLocType());
        assertEquals("张三", config.getRemark());

        // Robolectric records started services without creating them, so the intent the page sent
        // is used to create the service here.
        ServiceController<LocationService> service =
                Robolectric.buildService(LocationService.class, nextLocationService()).create();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(fix(116.1, 39.1, 1000));
        // Two fixes 10,000 ms apart; both are expected to be stored as tracks for the phone.
        shadowOf(locationManager).simulateLocation(fix(116.2, 39.2, 11000));
        TestSupport.waitFor(() -> ManagerFactory.getInstance().getGpsTrackManager().getTotalCount(PHONE) == 2);
        String more = ((TextView) page.findViewById(R.id.tv_more)).getText().toString();
        // The details text is expected to show the latest fix at six decimals.
        assertTrue(more, more.contains("116.200000") && more.contains("39.200000"));

        // A long press on the running icon stops tracking; the test waits for the service to stop
        // itself.
        page.findViewById(R.id.img_start).performLongClick();
        TestSupport.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        assertEquals(0, ManagerFactory.getInstance().getConfigBeanManager().getLastConfigBean().getLocType());
        assertTrue(phone.isEnabled());
        assertEquals(View.VISIBLE, page.findViewById(R.id.img_unstart).getVisibility());
    }

    @Test
    public void leavingBeforeTheCheckAnswersStartsNothing() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View page = gpsPage(main.get());
        ((EditText) page.findViewById(R.id.edt_phone)).setText(PHONE);
        ((EditText) page.findViewById(R.id.edt_key)).setText("张三");
        page.findViewById(R.id.img_unstart).performClick();
        // Sleeps until a task appears on the main looper without running it, so the server check's
        // response is queued but not yet delivered; this gives up after 250 × 20 ms.
        for (int i = 0; i < 250 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        // The activity is destroyed before the queued response runs; idle then delivers it to the
        // closed page.
        main.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // An empty result means no dialog with a message was shown.
        assertEquals("", TestSupport.latestDialogMessage());
        assertNull(nextLocationService());
    }

    @Test
    public void invalidInputOnlySetsTheTipAndSavedInputStartsByItself() throws Exception {
        View page = openGpsPage();
        TextView tip = page.findViewById(R.id.txt_tip);
        ((EditText) page.findViewById(R.id.edt_phone)).setText("12345");
        ((EditText) page.findViewById(R.id.edt_key)).setText("张三");
        page.findViewById(R.id.img_unstart).performClick();
        // An invalid phone only sets the tip text, checked right after the click.
        assertEquals("请输入合法手机号！！！", tip.getText().toString());

        ((EditText) page.findViewById(R.id.edt_phone)).setText(PHONE);
        ((EditText) page.findViewById(R.id.edt_key)).setText("");
        page.findViewById(R.id.img_unstart).performClick();
        assertEquals("请输入姓名！！！", tip.getText().toString());
        // Neither rejected attempt started LocationService.
        assertNull(nextLocationService());

        // With this config saved, reopening the page is expected to start tracking without any
        // click.
        ManagerFactory.getInstance().getConfigBeanManager()
                .updateLastConfigBean(new ConfigBean(PHONE, null, 1, 10, "张三", 0));
        View reopened = openGpsPage();
        TestSupport.waitFor(() -> reopened.findViewById(R.id.img_start).getVisibility() == View.VISIBLE);
        assertTrue(nextLocationService() != null);
    }
}
