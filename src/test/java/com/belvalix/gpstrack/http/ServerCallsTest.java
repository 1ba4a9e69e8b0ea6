/*
 * Runs the app's network code against a local GpsServer started for each test, with one registered
 * phone and name. The tests cover checkInput accepting a known pair, rejecting a mismatch and
 * failing once when the server is down. They also cover UploadService sending pending tracks
 * oldest first with the config's remark, and MainActivity's SOS button sending the last track with
 * the SOS mark or showing its no-network message. The last test covers BaseApiCallBack's failure
 * messages for an error status and for a dropped connection.
 */
package com.belvalix.gpstrack.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.belvalix.gpstrack.R;
import com.belvalix.gpstrack.TestSupport;
import com.belvalix.gpstrack.db.entity.ConfigBean;
import com.belvalix.gpstrack.db.entity.GpsTrack;
import com.belvalix.gpstrack.db.impl.GpsTrackManager;
import com.belvalix.gpstrack.db.impl.ManagerFactory;
import com.belvalix.gpstrack.http.base.BaseApiCallBack;
import com.belvalix.gpstrack.http.base.ServiceBuild;
import com.belvalix.gpstrack.http.json.CheckSafetyMonitorResponse;
import com.belvalix.gpstrack.http.json.ReportGpsResponse;
import com.belvalix.gpstrack.service.UploadService;
import com.belvalix.gpstrack.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;
import java.util.List;

import gpsserver.GpsServer;

@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {
    private GpsServer server;

    @Before
    public void startServer() throws Exception {
        // setUp clears the cached API singletons and points the server setting at a closed port;
        // the next line replaces it with this test's server before any call is made.
        TestSupport.setUp(true);
        // Port 0 lets the server pick a free port, and start returns the port it used.
        server = new GpsServer(0, Collections.singletonMap("13800138000", "张三"));
        TestSupport.setBaseUrl("http://127.0.0.1:" + server.start() + "/");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Holds "success" or the error text, and counts failures so a test can check that onFail ran
     * exactly once.
     */
    private static final class Result<T> implements IRetrofitResultCallback<T> {
        String outcome;
        int failures;

        public void doOnRequest() {
        }

        public void onSuccess(T result) {
            outcome = "success";
        }

        public void onFail(String error) {
            outcome = error;
            failures++;
        }
    }

    @Test
    public void checkInputAcceptsOnlyAKnownPair() throws Exception {
        final Result<CheckSafetyMonitorResponse> known = new Result<>();
        BelvalixApi.getInstance().checkInput("张三", "13800138000", known);
        // waitFor pumps the main looper while polling, so callbacks delivered there can run.
        TestSupport.waitFor(() -> known.outcome != null);
        assertEquals("success", known.outcome);

        final Result<CheckSafetyMonitorResponse> unknown = new Result<>();
        BelvalixApi.getInstance().checkInput("李四", "13800138000", unknown);
        TestSupport.waitFor(() -> unknown.outcome != null);
        // A name that does not match the registered phone arrives through onFail with the server's
        // mismatch message.
        assertEquals("姓名与手机号不匹配", unknown.outcome);

        server.stop();
        final Result<CheckSafetyMonitorResponse> unreachable = new Result<>();
        BelvalixApi.getInstance().checkInput("张三", "13800138000", unreachable);
        TestSupport.waitFor(() -> unreachable.outcome != null);
        // With the server stopped, the call is expected to end in onFail exactly once.
        assertEquals(1, unreachable.failures);
    }

    @Test
    public void uploadServiceSendsPendingTracksInOrderAndMarksThem() throws Exception {
        // The uploader is expected to send this config's remark with every report.
        ManagerFactory.getInstance().getConfigBeanManager()
                .updateLastConfigBean(new ConfigBean("13800138000", null, 1, 10, "张三", 1));
        GpsTrackManager tracks = ManagerFactory.getInstance().getGpsTrackManager();
        // Saved out of time order, so the assertions check that sending follows timestamps, not
        // insertion order.
        for (long time : new long[]{3000, 1000, 2000}) {
            GpsTrack track = new GpsTrack();
            track.setPhone("13800138000");
            track.setLongitude(116.5);
            track.setLatitude(39.9);
            track.setTimestamp(time);
            tracks.save(track);
        }
        // Creating the service is enough to start uploading; the test waits until no track for the
        // phone is pending.
        ServiceController<UploadService> service = Robolectric.buildService(UploadService.class).create();
        TestSupport.waitFor(() -> tracks.getNotUploadCount("13800138000") == 0);
        List<GpsServer.Report> reports = server.getReports();
        assertEquals(3, reports.size());
        for (int i = 0; i < 3; i++) {
            // i = 0, 1, 2 expects timestamps 1000, 2000 and 3000.
            assertEquals(1000 * (i + 1), reports.get(i).timestamp);
            assertEquals("张三", reports.get(i).remark);
            // Regular uploads carry the normal mark, not SOS.
            assertFalse(reports.get(i).isSos());
        }
        service.destroy();
    }

    @Test
    public void sosButtonSendsTheLastTrackMarkedSos() throws Exception {
        ManagerFactory.getInstance().getConfigBeanManager()
                .updateLastConfigBean(new ConfigBean("13800138000", null, 1, 10, "张三", 0));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GpsTrack last = new GpsTrack();
        last.setPhone("13800138000");
        last.setTimestamp(5000);
        // Marked as already uploaded, yet it is still expected to be the track the SOS sends,
        // since it is the latest.
        last.setUploadStatus(1);
        ManagerFactory.getInstance().getGpsTrackManager().save(last);

        activity.findViewById(R.id.tv_floatingSOS).performClick();
        // The dialog text confirms the SOS has been sent.
        TestSupport.waitFor(() -> TestSupport.latestDialogMessage().equals("SOS求救已经发出！"));
        GpsServer.Report sos = server.getReports().get(server.getReports().size() - 1);
        assertTrue(sos.isSos());
        assertEquals(5000, sos.timestamp);

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the poor-network dialog is expected synchronously, so the
        // assertion follows the click directly.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.findViewById(R.id.tv_floatingSOS).performClick();
        assertEquals("当前网络环境较差，请尝试其他求助方式！", TestSupport.latestDialogMessage());
    }

    /**
     * Captures onFailure's message, or "success"; token-invalid callbacks are ignored.
     */
    private static final class Failure extends BaseApiCallBack<ReportGpsResponse> {
        String message;

        public void onSuccess(ReportGpsResponse data) {
            message = "success";
        }

        public void onFailure(int requestType, String message) {
            this.message = message;
        }

        public void onTokenInvalid(int requestType, String message) {
        }
    }

    @Test
    public void errorStatusAndDroppedConnectionReachOnFailure() throws Exception {
        final Failure badRequest = new Failure();
        // An empty phone gets an error response whose message, passed to onFailure, is expected to
        // mention the phone field.
        ServiceBuild.getBelvalixApiService().reportGps("", 1, 2, 3, 4, 5, "0", "0", "0", "0").enqueue(badRequest);
        TestSupport.waitFor(() -> badRequest.message != null);
        assertTrue(badRequest.message, badRequest.message.contains("phone"));

        server.stop();
        final Failure dropped = new Failure();
        ServiceBuild.getBelvalixApiService().reportGps("1", 1, 2, 3, 4, 5, "0", "0", "0", "0").enqueue(dropped);
        TestSupport.waitFor(() -> dropped.message != null);
        // A refused connection is expected to map to the generic network-error message.
        assertEquals("网络连接异常，请检查网络", dropped.message);
    }
}
