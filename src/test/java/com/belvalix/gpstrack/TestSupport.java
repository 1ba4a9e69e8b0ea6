package com.belvalix.gpstrack;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belvalix.gpstrack.constant.PrefConst;
import com.belvalix.gpstrack.db.impl.DaoManager;
import com.belvalix.gpstrack.db.impl.ManagerFactory;
import com.belvalix.gpstrack.http.BelvalixApi;
import com.belvalix.gpstrack.http.base.ServiceBuild;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import polar.com.sdk.api.PolarStrapSimulator;

/**
 * What each test sets up as the host would: a fresh database and network singletons (Robolectric
 * keeps static fields between tests), the permissions a user grants, and the GPS provider.
 */
public final class TestSupport {

    public static Application setUp(boolean gpsOn) throws Exception {
        DaoManager old = (DaoManager) clear(DaoManager.class, "mDaoManager");
        if (old != null) {
            old.closeDataBase();
        }
        clear(ManagerFactory.class, "mInstance");
        clear(ServiceBuild.class, "sBelvalixApiService");
        clear(BelvalixApi.class, "sBelvalixApi");
        PrefConst.INTERVAL_TIME = 10;
        PolarStrapSimulator.reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
        // No test reaches out: the server setting points at a closed port here until a test sets it.
        setBaseUrl("http://127.0.0.1:9/");
        return app;
    }

    /** Points the BASE_URL setting at a server on this machine. */
    public static void setBaseUrl(String url) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("BASE_URL", url);
    }

    /** Runs the main looper until the condition holds, as long as the network takes (5 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached");
        }
    }

    /** The text of the latest toast; utilcode's ToastUtils shows it in a view of its own. */
    public static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View view = toast.getView();
        return view == null ? ShadowToast.getTextOfLatestToast()
                : ((TextView) view.findViewById(android.R.id.message)).getText().toString();
    }

    public static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    private static Object clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, null);
        return old;
    }
}
